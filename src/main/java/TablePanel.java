/*
 * Draws and drives the lower part of a 176x220 poker table screen: a row of seven card slots, a
 * 123-pixel-wide state panel, a pot/bet/rake footer and a scrolling button column on the right.
 * Setters store values and raise one dirty flag per screen region. Each update() call advances the
 * menu scroll animation, repaints only the flagged regions and runs the turn countdown. handleKey
 * turns key codes into seat joins, turn actions, pre-selected bets and menu commands, and passes
 * them to the TableCanvas controller. startHand must run first, because the setters and most
 * handlers read or write the shared GameSnapshot.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TablePanel
{
	/**
	 * Number of side menu entries; menuEnabled and menuDefaults hold one value per entry.
	 */
	public final int menuItemCount=6;
	
	/**
	 * selectFirst, selectSecond and selectThird serve as the plain indices 0, 1 and 2 into the
	 * card slots, labels and option labels; drawMenu also adds selectSecond as a one-pixel offset.
	 */
	private final int selectFirst=0, selectSecond=1, selectThird=2, screenWidth=176, screenHeight=220, topPanelY=155, panelHeaderHeight=39, smallRowHeight=16, panelWidth=123, footerY=210, footerTextY=212, lineSpacing=10, menuRowHeight=18;

	/**
	 * Entries 0 and 1 serve seat picking, 2 is the waiting prompt, 4 heads the bet options, and 5
	 * and 6 form the fold confirmation.
	 */
	private final String[] labels={"PICK A SEAT","TABLE IS FULL","WAITING FOR THE NEXT HAND TO START",null,"IN-TURN OPTIONS","REALLY","FOLD?"};

	private boolean compactLayout, timerVisible;
	/**
	 * viewState chooses what drawState paints: -1 nothing, 0 seat picking, 2 pre-selected bet
	 * options, 3 in-turn actions, 4 fold confirmation, 6 a wrapped message.
	 */
	private int panelY, cardRowY, buyIn, lastKey, viewState, scrollStep, scrollDirection, selectedItem, callAmount, raiseAmount, raiseOption2, raiseOption3, messageCount;
	/**
	 * Each flag marks one region to repaint on the next update, and its draw method clears it.
	 */
	private boolean visible, panelDirty, cardsDirty, footerDirty, menuDirty;
	/**
	 * Millisecond timestamps; a zero deadline means no countdown is running, and autoActionTime is
	 * zeroed once its alert has played.
	 */
	private long countdownDeadline, autoActionTime;
	/**
	 * Zero-terminated buffers for drawChars: the label prefix stays fixed and formatAmount writes
	 * the amount after it.
	 */
	private char[] potText={'P','O','T',':',0,0,0,0,0,0,0,0,0,0}, betText={'B','E','T',':',0,0,0,0,0,0,0,0,0,0}, rakeText={'R','A','K','E',':',0,0,0,0,0,0,0,0,0,0};
	/**
	 * Entries 0 to 4 are fixed words; entries 5 and 6 take the two option amounts after the '$'.
	 */
	private char[][] optionLabels={"CHECK\0".toCharArray(),"FOLD\0".toCharArray(),"CALL\0".toCharArray(),"BET\0".toCharArray(),"RAISE\0".toCharArray(),{'$',0,0,0,0,0,0,0,0,0},{'$',0,0,0,0,0,0,0,0,0}};
	/**
	 * menuEnabled holds -1 for a hidden entry, or 0 or 1 as the button frame state; cardValues
	 * holds hole cards in slots 0 and 1 and the board in slots 2 to 6, each as suit*13+rank, or -1
	 * when empty.
	 */
	private int[] menuEnabled=new int[menuItemCount], cardValues, messageWidths;
	/**
	 * Item 5 starts hidden. scrollOffsets moves the menu three pixels per step, and its last
	 * value, 18, equals one menuRowHeight. seatX and seatY place the ten seat icons in two rows of
	 * five, relative to panelY.
	 */
	private final int[] menuDefaults={1,1,0,0,0,-1}, scrollOffsets={0,3,6,9,12,15,18}, seatX={2,29,55,81,108,108,81,55,29,2}, seatY={1,1,1,1,1,25,25,25,25,25};
	private String[] messageLines;
	private TableCanvas controller;
	private SpriteFont renderer;
	private Graphics graphics;
	private Image[] icons, backgrounds=new Image[4];
	private Sprite cardSprite, textSprite, menuSprite;
	private GameSnapshot state;

	public TablePanel(TableCanvas controller, SpriteFont font, Graphics graphics, Image[] icons)
	{
		cardValues=new int[7];
		messageLines=new String[4]; messageWidths=new int[4];
		this.controller=controller; renderer=font; this.graphics=graphics; this.icons=icons;
		Image background=null;
		try
		{
			cardSprite=new Sprite(Image.createImage("/panelcards.png"),7,7);
			textSprite=new Sprite(Image.createImage("/buttontexts.png"),41,8);
			menuSprite=new Sprite(Image.createImage("/menubuttons.png"),50,18);
			background=Image.createImage("/panelbackground.png");
			// Cuts the background into four pieces: the 123x39 state panel, the 16-pixel card row,
			// the 10-pixel footer, and a 53x65 menu column (176-123 wide, 39+16+10 high).
			backgrounds[0]=Image.createImage(background,0,0,panelWidth,panelHeaderHeight,0);
			backgrounds[1]=Image.createImage(background,0,panelHeaderHeight,panelWidth,smallRowHeight,0);
			backgrounds[2]=Image.createImage(background,0,panelHeaderHeight+smallRowHeight,panelWidth,lineSpacing,0);
			backgrounds[3]=Image.createImage(background,panelWidth,0,screenWidth-panelWidth,panelHeaderHeight+smallRowHeight+lineSpacing,0);
		}
		catch(Exception ex) {}
	}

	public void setCompactLayout(boolean value) { compactLayout=value; }

	public void startHand(GameSnapshot snapshot, int buyIn, boolean soundOn)
	{
		state=snapshot; this.buyIn=buyIn;
		panelY=topPanelY; cardRowY=screenHeight-26; visible=true;
		panelDirty=true; cardsDirty=true;
		// These setters write into state, so state has to be assigned first.
		setRake(state.rake); setPot(state.pot); setBet(state.highestBet); menuDirty=true;
		for(int i=0; i<menuItemCount; i++) menuEnabled[i]=menuDefaults[i];
		// Entry 0 is the sound toggle, so its button state follows soundOn.
		menuEnabled[selectFirst]=soundOn?1:0;
		for(int i=0; i<5; i++) cardValues[i+2]=snapshot.boardCards[i];
		countdownDeadline=0; autoActionTime=0;
		// A spectator (negative localSeat) gets empty hole slots and the seat-picking view; a
		// seated player gets its hole cards, sees menu entry 5 and starts with an empty panel.
		if(controller.localSeat<0) { cardValues[selectFirst]=-1; cardValues[selectSecond]=-1; viewState=0; }
		else { cardValues[selectFirst]=snapshot.holeCards[controller.localSeat][0]; cardValues[selectSecond]=snapshot.holeCards[controller.localSeat][1]; menuEnabled[5]=0; viewState=-1; }
		scrollStep=0; scrollDirection=0; selectedItem=1;
	}

	public void setTimerVisible(boolean visible) { timerVisible=visible; }
	/**
	 * Paints the slot at once instead of waiting for update, so the card row background is not
	 * redrawn.
	 */
	public void setCardSlot(int slot, int index) { cardValues[slot]=index; if(visible) drawCardSlot(slot); }

	private void drawCardSlot(int slot)
	{
		// In either layout, card 27 is suit 2, rank 1, giving rank frame 27 and suit frame 54.
		int color=cardValues[slot]/13, colorOffset=13*color, value=cardValues[slot]%13, bigFrame=color, x, y;
		if(!compactLayout)
		{
			// in the full layout the first two suits use the alternate suit frames
			if(color==0) { bigFrame=4; colorOffset=39; }
			else if(color==1) { bigFrame=5; colorOffset=26; }
		}
		// Slot 0 gets a white underlay at x=1, slot 1 overlaps it at x=16, and board slot i sits
		// at x=3+17*i, so slots 2 to 6 start at 37, 54, 71, 88 and 105.
		if(slot==selectFirst) { graphics.setColor(16777215); graphics.fillRect(1,cardRowY+6,16,10); x=1; y=cardRowY+2; graphics.drawImage(icons[4],x,y,0); }
		else if(slot==selectSecond) { x=16; y=cardRowY+4; graphics.drawImage(icons[5],x-1,y,0); }
		else { x=3+(17*slot); y=cardRowY+4; graphics.drawImage(icons[4],x,y,0); }
		cardSprite.setFrame(colorOffset+value); cardSprite.setPosition(x+1,y+2); cardSprite.paint(graphics);
		// Suit frames follow the 52 rank frames in the sheet.
		cardSprite.setFrame(bigFrame+52); cardSprite.setPosition(x+8,y+5); cardSprite.paint(graphics);
	}

	public void clearSeats()
	{
		for(int i=0; i<7; i++) cardValues[i]=-1;
		cancelAction(); setRake(0); setPot(0); setBet(0); cardsDirty=true;
	}

	public void clearHoleCards()
	{
		cardValues[selectFirst]=-1; cardValues[selectSecond]=-1; cardsDirty=true;
	}

	private void drawCardRow()
	{
		graphics.drawImage(backgrounds[1],0,cardRowY,0);
		// Empty slots (-1) show only the background.
		for(int i=0; i<7; i++) if(cardValues[i]>=0) drawCardSlot(i);
		cardsDirty=false;
	}

	private void drawState()
	{
		graphics.drawImage(backgrounds[0],0,panelY,0); panelDirty=false;
		switch(viewState)
		{
			case 0:
			{
				int activeSeats=0;
				for(int i=0; i<10; i++) if(state.seatStatus[i]>0) activeSeats++;
				// Seat icons appear only while fewer seats are taken than maxPlayers; otherwise
				// the table-full label replaces them.
				if(activeSeats<state.maxPlayers)
				{
					// Free seats (0) and seats already requested (negative) show their digit,
					// which is the key that joins them; taken seats show icons[3].
					for(int i=0; i<10; i++)
						if(state.seatStatus[i]<1) { graphics.drawImage(icons[state.seatStatus[i]==0?1:2],seatX[i],panelY+seatY[i],0); renderer.drawChar((char)(48+i),seatX[i]+3,panelY+seatY[i]+3,graphics); }
						else graphics.drawImage(icons[3],seatX[i],panelY+seatY[i],0);
					renderer.drawString(labels[selectFirst],40,panelY+17,graphics,0);
				}
				else renderer.drawString(labels[selectSecond],35,panelY+17,graphics,0);
				break;
			}
			case 2:
			{
				renderer.drawString(labels[4],26,panelY+4,graphics,0);
				// icons[2] marks the pending pre-selection here and for options 2 and 3.
				graphics.drawImage(icons[controller.pendingBetType==1?2:1],0,panelY+16,0); renderer.drawChar('1',3,panelY+19,graphics);
				// With no bet yet and the local seat not active, the choices read CHECK/FOLD,
				// CHECK/CALL and BET/RAISE. Otherwise they read FOLD, CALL with the first amount,
				// and RAISE with the second amount, shown only when it is positive.
				if(state.highestBet==0&&!state.seatActive[controller.localSeat])
				{
					graphics.drawImage(icons[controller.pendingBetType==2?2:1],43,panelY+16,0); graphics.drawImage(icons[controller.pendingBetType==3?2:1],86,panelY+16,0);
					renderer.drawChar('2',46,panelY+19,graphics); renderer.drawChar('3',89,panelY+19,graphics);
					renderer.drawChars(optionLabels[selectFirst],15,panelY+16,graphics,0); renderer.drawChars(optionLabels[selectSecond],15,panelY+23,graphics,0);
					renderer.drawChars(optionLabels[selectFirst],58,panelY+16,graphics,0); renderer.drawChars(optionLabels[selectThird],58,panelY+23,graphics,0);
					renderer.drawChars(optionLabels[3],101,panelY+16,graphics,0); renderer.drawChars(optionLabels[4],101,panelY+23,graphics,0);
				}
				else
				{
					graphics.drawImage(icons[controller.pendingBetType==2&&controller.currentBet<=raiseOption2?2:1],36,panelY+16,0); renderer.drawChar('2',39,panelY+19,graphics);
					if(raiseOption3>0) { graphics.drawImage(icons[controller.pendingBetType==3&&controller.currentBet<=raiseOption3?2:1],77,panelY+16,0); renderer.drawChar('3',80,panelY+19,graphics); renderer.drawChars(optionLabels[4],92,panelY+16,graphics,0); renderer.drawChars(optionLabels[6],92,panelY+23,graphics,0); }
					renderer.drawChars(optionLabels[selectSecond],15,panelY+20,graphics,0); renderer.drawChars(optionLabels[selectThird],51,panelY+16,graphics,0); renderer.drawChars(optionLabels[5],51,panelY+23,graphics,0);
				}
				break;
			}
			case 3:
			{
				// The second button's action icon depends on whether a call is owed, and the third
				// button appears only with a positive raiseAmount.
				graphics.drawImage(icons[0],2,panelY+4,0); graphics.drawImage(icons[0],42,panelY+4,0);
				graphics.drawImage(icons[6],4,panelY+6,0); graphics.drawImage(icons[7],44,panelY+6,0);
				graphics.drawImage(icons[9],3,panelY+15,0); graphics.drawImage(icons[callAmount>0?12:10],43,panelY+15,0);
				if(raiseAmount>0)
				{
					graphics.drawImage(icons[0],82,panelY+4,0); graphics.drawImage(icons[8],84,panelY+6,0);
					graphics.drawImage(icons[callAmount>0?13:11],83,panelY+15,0);
				}
				if(timerVisible) drawTimer();
				break;
			}
			case 4:
			{
				// Keys 2 (confirm) and 3 (back) are handled in handleKey's viewState 4 branch.
				renderer.drawString(labels[5],8,panelY+10,graphics,0); renderer.drawString(labels[6],11,panelY+17,graphics,0);
				graphics.drawImage(icons[0],42,panelY+4,0); graphics.drawImage(icons[0],82,panelY+4,0);
				graphics.drawImage(icons[7],44,panelY+6,0); graphics.drawImage(icons[8],84,panelY+6,0);
				graphics.drawImage(icons[14],43,panelY+15,0); graphics.drawImage(icons[15],83,panelY+15,0);
				if(timerVisible) drawTimer();
				break;
			}
			case 6:
			{
				// Lines are 8 pixels high and centred around panelY+19, so two lines start at
				// panelY+11.
				int y=panelY+19-(4*messageCount);
				for(int i=0; i<messageCount; i++) { renderer.drawString(messageLines[i],(panelWidth-messageWidths[i])/2,y,graphics,0); y+=8; }
				break;
			}
		}
	}

	private void drawTimer()
	{
		// One pixel per 190 ms left, capped at 116: 10,000 ms left gives 52 pixels. Once time has
		// run out, only the black frame is drawn.
		int width=(int)(countdownDeadline-System.currentTimeMillis())/190;
		graphics.setColor(0); graphics.fillRect(2,panelY+32,118,4); graphics.setColor(16777215);
		if(width>0) { if(width>116) width=116; graphics.fillRect(3,panelY+33,width,2); }
	}

	public void showMessage(String message, boolean force)
	{
		// Without force, only a seated player whose status is 1 sees the message.
		if(!force&&(controller.localSeat<0||state.seatStatus[controller.localSeat]!=1)) return;
		int width=renderer.measure(message);
		if(width<panelWidth-5) { messageLines[0]=message; messageCount=1; messageWidths[0]=width; }
		else
		{
			// split the message at spaces near an estimated line length
			messageCount=0;
			int len=message.length();
			// Averages two line-length estimates in characters; a 40-character message measuring
			// 236 pixels gives (40*118/236 + 40/3)/2 = (20+13)/2 = 16.
			int pos=(((len*(panelWidth-5))/width)+(len/(width/(panelWidth-5)+1)))/2;
			// Each pass cuts at the last space at or before pos, so every later piece begins with
			// that space. pos stays fixed, and the remainder that is not longer than pos becomes
			// the last line.
			while(pos<message.length())
			{
				int cut=pos;
				while(message.charAt(cut)!=' ') cut--;
				messageLines[messageCount]=message.substring(0,cut); messageWidths[messageCount]=renderer.measure(messageLines[messageCount]);
				message=message.substring(cut); messageCount++;
			}
			messageLines[messageCount]=message; messageWidths[messageCount]=renderer.measure(message); messageCount++;
		}
		viewState=6; panelDirty=true;
	}

	public void showBetOptions()
	{
		if(controller.localSeat<0||state.seatStatus[controller.localSeat]!=1) return;
		// With no acting seat, an empty bankroll or no hole cards, the panel is cleared instead.
		if(state.actingSeat<0||state.seatBankrolls[controller.localSeat]<=0||state.holeCards[controller.localSeat][0]<0) { cancelAction(); return; }
		int increment=state.bigBlind;
		if(state.round>3) increment+=increment;
		// Option 2 adds one increment to the highest bet and option 3 adds two, each capped at
		// four increments, less the seat's own bet. With big blind 20, round 1, highest bet 20 and
		// own bet 0, this gives 40 and 60; with a highest bet of 80, both cap at 80.
		int amount=state.highestBet+increment;
		if(amount>increment*4) amount=increment*4;
		raiseOption2=amount-state.seatBets[controller.localSeat];
		amount=state.highestBet+increment+increment;
		if(amount>increment*4) amount=increment*4;
		raiseOption3=amount-state.seatBets[controller.localSeat];
		if(raiseOption2==0&&raiseOption3==0) { cancelAction(); return; }
		// A pending option 2 that no longer reaches the highest bet, or a pending option 3 that no
		// longer exceeds it, is dropped.
		if(controller.pendingBetType==2&&state.seatBets[controller.localSeat]+controller.currentBet<state.highestBet) controller.pendingBetType=0;
		else if(controller.pendingBetType==3&&state.seatBets[controller.localSeat]+controller.currentBet<=state.highestBet) controller.pendingBetType=0;
		formatAmount(optionLabels[5],raiseOption2,1); formatAmount(optionLabels[6],raiseOption3,1);
		viewState=2; panelDirty=true;
	}

	/**
	 * Offsets 4 and 5 skip the "POT:", "BET:" and "RAKE:" prefixes.
	 */
	public void setPot(int value) { state.pot=value; formatAmount(potText,value,4); footerDirty=true; }
	public void setBet(int value) { state.highestBet=value; formatAmount(betText,value,4); footerDirty=true; }
	public void setRake(int value) { state.rake=value; formatAmount(rakeText,value,5); footerDirty=true; }
	public void showPrompt(int buyIn) { this.buyIn=buyIn; showMessage(labels[2],true); }

	public void setMenuItem(int index, int state)
	{
		menuEnabled[index]=state;
		while(menuEnabled[selectedItem]<0) selectedItem=(selectedItem+1)%menuItemCount;
		menuDirty=true;
	}

	/**
	 * handleKey sets entry 5 to 1 after a save; this returns it to 0.
	 */
	public void resetMenuItem() { setMenuItem(5,0); }

	public void startCountdown(int callAmount, int raiseAmount, long deadline)
	{
		// Without a visible timer the deadline stays as it was; with one, the alert is due 12,000
		// ms before the deadline.
		if(timerVisible) { countdownDeadline=deadline; autoActionTime=countdownDeadline-12000; }
		this.callAmount=callAmount; this.raiseAmount=raiseAmount; viewState=3; panelDirty=true;
	}

	public void cancelAction()
	{
		// Affects only a seated player with status 1 whose panel is not already empty.
		if(viewState==-1||controller.localSeat<0||state.seatStatus[controller.localSeat]!=1) return;
		viewState=-1; controller.pendingBetType=0; panelDirty=true;
	}

	// writes the amount as digits with one or two decimals, values above 99999 in thousands with a 'K'
	private void formatAmount(char[] buffer, int value, int offset)
	{
		boolean large=false;
		if(value==0) buffer[offset++]='0';
		else
		{
			int scale=10;
			// 123456 becomes 10*12 = 120 and prints as "1.2K".
			if(value>99999) { large=true; value=10*(value/10000); }
			while(scale*10<=value) scale*=10;
			// Every digit except the last two is written whole: for 1234 this writes "12" and
			// leaves 34.
			while(scale>99) { buffer[offset++]=(char)(48+(value/scale)); value%=scale; scale/=10; }
			// The last two digits become decimals, and a trailing zero is dropped: 34 gives ".34",
			// 50 gives ".5", and a lone 5 gives ".05" with no leading zero.
			if(value>0) { buffer[offset++]='.'; buffer[offset++]=(char)(48+(value/10)); value%=10; if(value!=0) buffer[offset++]=(char)(48+value); }
			if(large) buffer[offset++]='K';
		}
		buffer[offset]=0;
	}

	private void drawFooter()
	{
		boolean overlapping=true;
		int potLeft=1, betLeft=48, rakeLeft=88, potWidth=renderer.measureChars(potText)+2, betWidth=renderer.measureChars(betText)+2, rakeWidth=renderer.measureChars(rakeText);
		// shift the three amounts until none overlaps the next or the panel edge
		while(overlapping)
		{
			boolean betOverlap=potLeft+potWidth>=betLeft, rakeOverlap=betLeft+betWidth>=rakeLeft;
			// When rake would pass the right edge, it is right-aligned and bet, then pot, are
			// pushed left against it; otherwise the overlapping item is pushed right. The loop
			// repeats until nothing overlaps.
			if(rakeLeft+rakeWidth>=panelWidth)
			{
				rakeLeft=panelWidth-rakeWidth;
				if(rakeOverlap) { betLeft=rakeLeft-betWidth; if(betOverlap) potLeft=betLeft-potWidth; }
				else if(betOverlap) betLeft=potLeft+potWidth;
			}
			else
			{
				if(rakeOverlap) rakeLeft=betLeft+betWidth;
				else if(betOverlap) betLeft=potLeft+potWidth;
			}
			overlapping=potLeft+potWidth>betLeft||betLeft+betWidth>rakeLeft||rakeLeft+rakeWidth>panelWidth;
		}
		graphics.drawImage(backgrounds[2],0,footerY,0);
		renderer.drawChars(potText,potLeft,footerTextY,graphics,0); renderer.drawChars(betText,betLeft,footerTextY,graphics,0); renderer.drawChars(rakeText,rakeLeft,footerTextY,graphics,0);
		footerDirty=false;
	}

	private void drawMenu()
	{
		graphics.drawImage(backgrounds[3],panelWidth,panelY,0);
		// Centre row of the selected entry: with panelY 155 it is (155+220-18)/2+1 = 179.
		int centerY=((panelY+screenHeight-menuRowHeight)/2)+selectSecond;
		// During a scroll the whole column shifts by the step offset: down for direction -1, up
		// for +1.
		int y=centerY-(scrollOffsets[scrollStep]*scrollDirection), item=selectedItem;
		graphics.setClip(0,panelY+selectSecond,screenWidth,screenHeight-panelY);
		// Walks back from the selected entry until the row starts at or above panelY; hidden
		// entries take no row. From 179, this stops two entries back at y=143.
		while(y>panelY)
		{
			if(--item<0) item=menuEnabled.length-1;
			if(menuEnabled[item]>=0) y-=menuRowHeight;
		}
		while(y<screenHeight)
		{
			int state=menuEnabled[item];
			if(state>=0)
			{
				int textFrame=2*item, buttonOffset=0;
				// A row within 5 pixels of the centre uses the highlighted frames: button frame 2
				// plus the state, and the odd text frame.
				if(y>centerY-5&&y<centerY+5) { buttonOffset=2; textFrame++; }
				menuSprite.setFrame(buttonOffset+state); menuSprite.setPosition(panelWidth+3,y); menuSprite.paint(graphics);
				textSprite.setFrame(textFrame); textSprite.setPosition(panelWidth+7,y+4); textSprite.paint(graphics);
				y+=menuRowHeight;
			}
			if(++item==menuEnabled.length) item=0;
		}
		graphics.setClip(0,0,screenWidth,screenHeight);
		menuDirty=false;
	}

	public void update()
	{
		boolean advanced=false;
		if(scrollDirection!=0)
		{
			// Each call moves one step. After offset 18 (a full row), the next call resets the
			// step and moves the selection one shown entry in the scroll direction, so the new
			// entry is centred at offset 0.
			scrollStep++;
			menuDirty=true;
			if(scrollStep==scrollOffsets.length)
			{
				scrollStep=0;
				while(!advanced)
				{
					selectedItem+=scrollDirection;
					if(selectedItem<0) selectedItem=menuEnabled.length-1;
					else if(selectedItem==menuEnabled.length) selectedItem=0;
					if(menuEnabled[selectedItem]>=0) advanced=true;
				}
				scrollDirection=0;
			}
		}
		// A hidden panel keeps its dirty flags until it is visible again.
		if(visible)
		{
			if(cardsDirty) drawCardRow();
			if(panelDirty) drawState();
			if(footerDirty) drawFooter();
			if(menuDirty) drawMenu();
		}
		if(countdownDeadline!=0)
		{
			if(autoActionTime!=0&&System.currentTimeMillis()>autoActionTime) { autoActionTime=0; controller.playAlertSound(); }
			if(visible) drawTimer();
			// On timeout, sends action 0 when a call is owed (the code the fold confirmation also
			// sends) or action 1 with amount 0 otherwise, then empties the panel.
			if(countdownDeadline<System.currentTimeMillis()) { controller.requestAction(callAmount>0?0:1,0); viewState=-1; countdownDeadline=0; panelDirty=true; }
		}
	}

	public void refreshBettingPanel() { if(viewState==0) panelDirty=true; }

	public void setLayoutMode(int mode)
	{
		// Entries 1 to 3 act as radio buttons: entry mode+1 gets state 1.
		for(int i=1; i<4; i++) menuEnabled[i]=(i==(mode+1))?1:0;
		visible=true;
		// Mode 1 moves the card row off-screen (y=220) and lowers the panel to 171.
		if(mode==1) { cardRowY=screenHeight; panelY=screenHeight-49; }
		else { panelY=topPanelY; cardRowY=screenHeight-26; }
		menuDirty=true; panelDirty=true; cardsDirty=true; footerDirty=true;
	}

	public void handleKey(int key)
	{
		// While hidden, the key is still recorded, so repeat detection stays correct.
		if(!visible) { lastKey=key; return; }
		if(key==-1) { if(scrollDirection==0) scrollDirection=-1; }
		else if(key==-2) { if(scrollDirection==0) scrollDirection=1; }
		else if(key==-5&&key!=lastKey)
		{
			// Fire (-5) acts only on a new press, not a repeat of lastKey.
			switch(selectedItem)
			{
				case 0: menuEnabled[0]=1-menuEnabled[0]; controller.setSoundEnabled(menuEnabled[0]==1); break;
				// Entries 1 to 3 map to view modes 0 to 2, the numbering setLayoutMode uses, and
				// act only when not already selected.
				case 1: case 2: case 3: if(menuEnabled[selectedItem]==0) controller.setViewMode(selectedItem-1); break;
				// Setting state 1 first makes a second press do nothing.
				case 4: if(menuEnabled[4]==0) { menuEnabled[4]=1; controller.leaveTable(); } break;
				case 5: controller.saveSession(); menuEnabled[5]=1; break;
			}
			menuDirty=true;
		}
		else if(key>=48&&key<=57)
		{
			if(viewState==0)
			{
				int activeSeats=0;
				// A seat marked negative by a pending join sets the count to 10, which blocks
				// another join unless maxPlayers exceeds 10.
				for(int i=0; i<10; i++) { if(state.seatStatus[i]>0) activeSeats++; else if(state.seatStatus[i]<0) activeSeats=10; }
				// Digit keys 48 to 57 map to seats 0 to 9; marking the seat -1 draws it as
				// requested.
				if(activeSeats<state.maxPlayers&&state.seatStatus[key-48]==0) { state.seatStatus[key-48]=-1; panelDirty=true; controller.joinSeat(key-48); }
			}
			else if(viewState==3)
			{
				if(key>=49&&key<=51&&(raiseAmount>0||key!=51)&&key!=lastKey)
				{
					// Key 1 sends action 0 at once when a call is owed, and opens the confirmation
					// when callAmount is 0. Each sent action zeroes the deadline, so update does
					// not act again on timeout.
					if(key==49) { if(callAmount>0) { controller.requestAction(0,0); countdownDeadline=0; } else { viewState=4; panelDirty=true; } }
					else if(key==50) { controller.requestAction(1,callAmount); countdownDeadline=0; }
					else { controller.requestAction(2,raiseAmount); countdownDeadline=0; }
				}
			}
			else if(viewState==4)
			{
				if(key==50) { controller.requestAction(0,0); countdownDeadline=0; }
				else if(key==51) { viewState=3; panelDirty=true; }
			}
			else if(viewState==2)
			{
				// Keys 2 and 3 count only when their option amount is positive.
				if(key>=49&&key<=51&&(raiseOption2>0||key!=50)&&(raiseOption3>0||key!=51)&&key!=lastKey)
				{
					// Pressing the pending option again clears it; otherwise it becomes pending,
					// with its amount as currentBet (0 for option 1).
					if(controller.pendingBetType==key-48) { controller.pendingBetType=0; controller.currentBet=0; }
					else { controller.pendingBetType=key-48; if(key==50) controller.currentBet=raiseOption2; else if(key==51) controller.currentBet=raiseOption3; else controller.currentBet=0; }
					panelDirty=true;
				}
			}
		}
		// Stored for every key, so fire and digit handling can ignore held repeats.
		lastKey=key;
	}
}
