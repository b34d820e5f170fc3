/*
 * Draws a ten-seat card table for a 176-pixel-wide screen in three views: a 256-pixel-wide table
 * image that scrolls sideways, a fitted overview image, and a scrolling message log. The table
 * shows seats, bets, hole cards, community cards and a pot. Event methods such as showBet,
 * onPlayerSitDown and setHighlight update the shared GameSnapshot and stamp changes into the two
 * offscreen images, then raise dirty flags. Before stamping, each seat's regions are restored from
 * the untouched background images. tick, called repeatedly, draws the current mode's image and
 * overlays moving pieces: the sliding focus marker, chips sliding to the pot, and one-second
 * action icons. setTableState must run before any seat event, since those read its state.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * Coordinate tables are indexed by seat 0 to 9, and tables with an eleventh entry use index 10 for
 * the table center. avatar, clip1, clip2, bet, cardBack, dealer, pile, text and effect positions
 * are scrolling-table pixels. chip, marker, badge, center, label, card, clipX3 and trick positions
 * are overview or screen pixels, as the Graphics each is drawn with shows.
 */
public class TableScreen {
   // Constant indicators for the seat's status (set in the state vector)
   private final int openSlotState = 0, seatedSlotState = 1, standingSlotState = 2;
   // Table metrics
   private final int tableWidth = 176, tableHeight = 220, rowGap = 12, rowSpan = 13, feltColor = 0x581C;
   
   
   // Menu labels
   private final String[] actionLabels = { "Speak", "Back" };
   
   // Width of each box in pixels
   private final int[] nameBoxWidths = { 39, 37, 35, 37, 38, 52, 48, 38, 55, 40 };
   private final int[] seatBoxWidths = { 50, 46, 42, 44, 56, 65, 40, 39, 38, 64 };
   
   // Chip denominations
   private final int[] chipValues = { 1, 5, 25, 100, 500, 2500, 10000, 50000 };

   // Seat coordinates based on emptytable.png
   private final int[] avatarXs = { 1, 58, 111, 158, 218, 204, 155, 109, 49, 0 };
   private final int[] avatarYs = { 25, 10, 10, 5, 20, 81, 115, 114, 117, 84 };
   /**
    * Rectangle (x, y, w, h) of the scrolling table that redrawSeat restores from emptyTableImage
    * before repainting a seat's avatar, name and bankroll.
    */
   private final int[] clipX1s = { 0, 54, 105, 157, 215, 204, 155, 108, 48, 0 };
   private final int[] clipY1s = { 12, 0, 0, 0, 10, 80, 114, 113, 114, 83 };
   private final int[] clipW1s = { 54, 51, 52, 58, 41, 52, 49, 47, 60, 48 };
   private final int[] clipH1s = { 64, 56, 52, 49, 67, 69, 41, 42, 41, 65 };
   private final int[] highlightXs = { 5, 57, 111, 157, 218, 220, 166, 108, 48, 0 };
   /**
    * Second restore rectangle on the scrolling table, covering the seat's bet chips, cardbacks and
    * focus marker.
    */
   private final int[] clipX2s = { 34, 64, 111, 158, 196, 195, 159, 116, 68, 32 };
   private final int[] clipY2s = { 56, 51, 51, 51, 57, 85, 91, 91, 89, 84 };
   private final int[] clipW2s = { 26, 37, 37, 37, 25, 26, 26, 27, 27, 25 };
   private final int[] clipH2s = { 24, 17, 16, 16, 24, 24, 21, 21, 22, 25 };
   private final int[] effectXs = { 2, 59, 110, 163, 228, 227, 173, 111, 47, 0 };
   private final int[] effectYs = { 10, 0, 0, 0, 5, 70, 100, 100, 100, 70 };
   /**
    * Top-left of a 32 by 35 overview region that redrawSeat restores from symbolTableImage; it
    * covers the seat's face-up hole cards drawn at centerXs/centerYs.
    */
   private final int[] clipX3s = { -1, 35, 72, 110, 146, 145, 110, 74, 36, -1 };
   private final int[] clipY3s = { 37, 29, 29, 29, 39, 93, 107, 107, 107, 93 };
   /**
    * Overview-mode positions of the action icon, drawn straight to the screen by drawTrickArea.
    */
   private final int[] trickXs = { -1, 36, 73, 109, 148, 148, 109, 73, 36, -1 };
   private final int[] trickYs = { 36, 26, 26, 26, 36, 85, 99, 99, 99, 85 };
   /**
    * Index 10 is the pot; the constructor interpolates from each seat's entry toward it to build
    * slideXs/slideYs.
    */
   public final int[] betXs = { 34, 64, 111, 158, 211, 211, 159, 116, 68, 32, 78 };
   public final int[] betYs = { 67, 51, 51, 51, 66, 88, 101, 100, 99, 84, 74 };
   public final int[] cardBackXs = { 45, 75, 122, 169, 196, 196, 170, 128, 80, 42 };
   public final int[] cardBackYs = { 65, 53, 52, 52, 57, 94, 96, 97, 96, 94 };
   public final int[] dealerXs = { 48, 91, 138, 184, 196, 199, 159, 117, 69, 43 };
   public final int[] dealerYs = { 56, 53, 53, 53, 72, 85, 91, 91, 89, 84 };
   /**
    * Face-up card positions on the scrolling table; index 10 is the first of the five community
    * cards, which follow at an 18-pixel pitch.
    */
   public final int[] pileXs = { 11, 62, 115, 165, 220, 223, 165, 114, 62, 1, 92 };
   public final int[] pileYs = { 32, 18, 19, 17, 31, 93, 115, 115, 114, 95, 69 };
   public final int[] textXs = { 0, 54, 105, 162, 215, 214, 161, 108, 56, 0 };
   public final int[] textYs = { 12, 0, 0, 0, 10, 120, 139, 139, 139, 121 };
   /**
    * Overview chip-back positions; index 10 is the overview pot and the end point of
    * pileSlideXs/pileSlideYs.
    */
   public final int[] chipXs = { 14, 40, 76, 110, 152, 146, 124, 88, 54, 27, 42 };
   public final int[] chipYs = { 72, 58, 58, 58, 69, 96, 104, 104, 104, 98, 79 };
   public final int[] markerXs = { 23, 56, 93, 127, 142, 154, 112, 76, 41, 16 };
   public final int[] markerYs = { 61, 58, 58, 58, 60, 85, 102, 102, 102, 92 };
   public final int[] badgeXs = { 24, 48, 85, 119, 143, 145, 120, 85, 49, 27 };
   public final int[] badgeYs = { 73, 67, 66, 65, 72, 87, 95, 95, 95, 89 };
   public final int[] centerXs = { -1, 35, 72, 110, 146, 145, 110, 74, 36, -1, 52 };
   public final int[] centerYs = { 37, 29, 29, 29, 39, 106, 120, 119, 119, 106, 75 };
   public final int[] labelXs = { 0, 37, 73, 108, 140, 140, 104, 69, 34, 0 };
   public final int[] labelYs = { 14, 0, 14, 0, 14, 142, 156, 142, 156, 143 };
   public final int[] cardXs = { 4, 44, 82, 119, 160, 160, 119, 82, 44, 4 };
   public final int[] cardYs = { 56, 43, 43, 43, 56, 102, 116, 116, 116, 102 };
   
   // Derived positions used to draw the chip in transit from bet origin to pile
   private int[][] slideXs = new int[10][8];
   private int[][] slideYs = new int[10][8];
   private int[][] pileSlideXs = new int[10][8];
   private int[][] pileSlideYs = new int[10][8];

   // Fitting widths for the names drawn on the table
   private final int[] nameWidths = { 50, 48, 50, 50, 40, 40, 40, 42, 50, 45 };
   
   // Display elements
   private TableCanvas session;
   private SpriteFont speechLog; // Bitmap font used for names and amounts
   private Font font, smallFont; // Standard fonts
   private Graphics screenGraphics; // Screen graphics object
   
   // Offscreen images used to create the table objects with delta updates, not including the avatars
   private Image emptyTableImage, symbolTableImage;
   /**
    * The two arrays allocated here are replaced by the constructor arguments.
    */
   private Image[] spriteFrames, avatarImages = new Image[10], avatarHighlights = new Image[10];
   private Image tableImage, overlayImage; // table consists of two layers (scrolling table and overview)
   private Graphics tableGraphics, overlayGraphics; // offscreen drawing objects
   private Sprite cardSprite, effectSprite;
   private int mode; // internal UI mode: 0 scrolling table, 1 overview, 2 message log
   private int tickCount; // cumulative calls to tick
   
   private String[] seatNames; // player names shown within the tiled table image
   
   // Each seat's name fitted to two widths, and its formatted bet amount
   private char[][] bankChars = new char[10][15], pileChars = new char[10][15], betChars = new char[10][10];
   
   // Geometry and timing tracking variables for positioning text, moving the focus indicator, and scrolling
   private int scrollX, scrollTarget, focusSeat = -1, focusAnimX, focusAnimY, highlightSeat, focusTargetX, focusTargetY;
   /**
    * While focusMoving is true the marker is sliding between seats and redrawSeat does not stamp
    * it; showFaces selects which card frames drawCard uses.
    */
   private boolean focusMoving, showFaces;
   
   // Message log
   private String[] messages = new String[32];
   /**
    * Ring buffer over messages: msgHead is the oldest line, msgTail the next slot to write, and
    * msgScroll the count of lines from the head to the first row shown. The length is a power of
    * two, so & (length - 1) wraps indices. One slot always stays empty, so head == tail means
    * empty and at most 31 lines are kept.
    */
   private int msgHead, msgTail, msgScroll;
   /**
    * Per-line style read by drawMessageLog: 0 plain, 1 drawn twice a pixel apart, 2 preceded by a
    * horizontal rule.
    */
   private int[] messageTypes = new int[32];

   // Chip denomination indices per seat, pile and level
   private byte[][][] seatChips = new byte[11][4][3];
   
   private int effectFrames[] = new int[10]; // action sprite frame number for each seat
   private long effectDeadlines[] = new long[10]; // expiration times for the above
   
   // Tracks the next deadline, allowing the Canvas to check cheaply for the pending timeout
   private long now, nextDeadline;
   
   /**
    * Last key code seen in any mode; the message log ignores a code equal to it, so a repeated
    * code has no effect until a different one arrives.
    */
   private int lastKey;
   
   // Tracks whether a redraw is needed on a tick interval
   private boolean messagesDirty, scrollDirty, tableDirty;
   
   /**
    * Shared game state; this class reads it and also writes actingSeat, lastActedSeat, seatActive,
    * seatBankrolls and seatBets.
    */
   private GameSnapshot state;
   
   /**
    * Keeps the caller's fonts, screen Graphics and sprite frames, loads the backgrounds and sprite
    * sheets, precomputes the slide tables, and allocates the two offscreen images that every later
    * drawing call writes into.
    */
   public TableScreen( TableCanvas session, SpriteFont speechLog, Font font, Font smallFont, Graphics screenGraphics, Image[] avatarImages, Image[] avatarHighlights, Image[] spriteFrames ) {
      this.session = session;
      this.speechLog = speechLog;
      this.font = font; // used to draw message log
      this.smallFont = smallFont;
      this.screenGraphics = screenGraphics; // used to draw the whole screen
      this.spriteFrames = spriteFrames;
      this.avatarImages = avatarImages;
      this.avatarHighlights = avatarHighlights;
      try {
         // Load the empty table image and symbol table image, which are stamped and cached in altered form
         emptyTableImage = Image.createImage( "/emptytable.png" );
         symbolTableImage = Image.createImage( "/symboltable.png" );
         
         // Card faces and action icons
         cardSprite = new Sprite( Image.createImage( "/tablecards.png" ), 9, 8 );
         effectSprite = new Sprite( Image.createImage( "/actions.png" ), 21, 5 );
      } catch( Exception e ) { }
      
      // Calculate the initial positions for the slide table
      for( int i = 0; i < 10; i++ ) {

         // Derive the positions along a straight line for each phase of the animation
         for( int j = 0; j < 8; j++ ) {
            // Integer steps from the seat's bet spot toward the pot; phase 7 stops one eighth
            // short of it. Example: seat 0, phase 4 gives x 34 + 4*44/8 = 56 and y 67 + 4*7/8 =
            // 70. Division truncates toward zero, so for seat 4 phase 1 gives 211 + (-133/8) =
            // 195.
            slideXs[i][j] = betXs[i] + j * ( betXs[10] - betXs[i] ) / 8;
            slideYs[i][j] = betYs[i] + j * ( betYs[10] - betYs[i] ) / 8;
            pileSlideXs[i][j] = chipXs[i] + j * ( chipXs[10] - chipXs[i] ) / 8;
            pileSlideYs[i][j] = chipYs[i] + j * ( chipYs[10] - chipYs[i] ) / 8;
         }
      }
      
      // The scrolling table is 80 pixels wider than the 176-pixel screen, which is why scroll
      // targets are clamped to -80..0.
      tableImage = Image.createImage( 256, 155 ); // wide table drawn with horizontal scrolling
      tableGraphics = tableImage.getGraphics();
      // The overview is 171 pixels high, leaving 49 of the 220-pixel height below it.
      overlayImage = Image.createImage( tableWidth, tableHeight - 49 ); // overview with player names, focus and chips
      overlayGraphics = overlayImage.getGraphics();
   }
   /**
    * Binds to a new snapshot and rebuilds both offscreen images from scratch: backgrounds, the
    * button seat's focus marker, community cards, the pot and every occupied seat. It then resets
    * scrolling, the focus slide and the message log, and marks every view dirty.
    */
   public void setTableState( GameSnapshot state ) {
      this.state = state;
      seatNames = this.state.seatNames;
      mode = 0;
      
      // Full-image draws wipe everything left over from the previous table.
      tableGraphics.drawImage( emptyTableImage, 0, 0, Graphics.TOP | Graphics.LEFT );
      overlayGraphics.drawImage( symbolTableImage, 0, 0, Graphics.TOP | Graphics.LEFT );
      // The focus marker starts at the button seat; a negative buttonSeat leaves no marker.
      focusSeat = this.state.buttonSeat;
      if( focusSeat >= 0 ) {
         focusAnimX = dealerXs[focusSeat];
         focusAnimY = dealerYs[focusSeat];
         focusTargetX = badgeXs[focusSeat];
         focusTargetY = badgeYs[focusSeat];
         tableGraphics.drawImage( spriteFrames[9], focusAnimX, focusAnimY, Graphics.TOP | Graphics.LEFT );
         overlayGraphics.drawImage( spriteFrames[22], focusTargetX, focusTargetY, Graphics.TOP | Graphics.LEFT );
      }
      
      // Draw the community cards already on the table
      for( int i = 0; i < 5; i++ )
         if( this.state.boardCards[i] >= 0 )
            drawCard( -1, i, this.state.boardCards[i] );
      
      // The pot uses the compact layout of up to twelve chips, largest first, instead of per-chunk
      // piles.
      if( this.state.pot > 0 ) {
         assignChips( 10, this.state.pot, false );
         drawChipStacks( 10, betXs[10], betYs[10], tableGraphics );
      }
      for( int i = 0; i < 10; i++ ) {
         // Clearing the first chip of each pile marks the pile empty for the draw loops;
         // refreshSeat then rebuilds occupied seats' piles from their bets. Open seats keep no
         // chips and no action icon.
         for( int j = 0; j < 4; j++ ) seatChips[i][j][0] = 0;
         effectFrames[i] = -1;
         if( this.state.seatStatus[i] > openSlotState ) refreshSeat( i );
      }
      
      // Clear counters to reset between modes
      scrollX = scrollTarget = 0;
      focusMoving = false;
      msgHead = msgTail = msgScroll = 0;
      highlightSeat = -1;
      messagesDirty = scrollDirty = tableDirty = true;
   }
   /**
    * Logs the arrival and scrolls to the seat only when it is the local player's. It then fits the
    * name into both name buffers before drawing the seat.
    */
   public void onPlayerSitDown( int seat ) {
      if( session.localSeat == seat ) {
         addMessage( "You sit down", 0 );
         scrollToSeat( seat );
      }
      else addMessage( state.seatNames[seat] + " sits down", 0 );
      refreshSeat( seat );
   }
   /**
    * The message follows the seatStatus already set in the snapshot: seated means sitting in, and
    * any other status means sitting out.
    */
   public void onPlayerSitInOut( int seat ) {
      if( session.localSeat == seat ) {
         if( state.seatStatus[seat] == seatedSlotState ) addMessage( "You sit in", 0 );
         else addMessage( "You sit out", 0 );
      }
      else {
         if( state.seatStatus[seat] == seatedSlotState ) addMessage( state.seatNames[seat] + " sits in", 0 );
         else addMessage( state.seatNames[seat] + " sits out", 0 );
      }
      redrawSeat( seat );
   }
   /**
    * Empties the seat's chip piles and writes zero bankroll and bet into the snapshot. redrawSeat
    * then restores the seat's regions, and draws the avatar again only if seatStatus is still
    * above open.
    */
   public void onPlayerLeave( int seat ) {
      addMessage( state.seatNames[seat] + " leaves", 0 );
      for( int i = 0; i < 4; i++ ) seatChips[seat][i][0] = 0;
      state.seatBankrolls[seat] = state.seatBets[seat] = 0;
      redrawSeat( seat );
   }
   /**
    * bankChars gets the name fitted to the seat's width on the scrolling table; pileChars gets it
    * fitted to the 50-pixel overview label box that redrawSeat clears.
    */
   private void refreshSeat( int seat ) {
      
      // Fit the player's name into both name buffers
      speechLog.fitText( state.seatNames[seat], bankChars[seat], nameWidths[seat] );
      speechLog.fitText( state.seatNames[seat], pileChars[seat], 50 );
      assignChips( seat, state.seatBets[seat], true );
      redrawSeat( seat );
   }
   /**
    * Repaints one seat in both offscreen images. The background is restored in the seat's
    * rectangles first, so the old avatar, text, cards and chips vanish, and then the current
    * snapshot is drawn on top.
    */
   public void redrawSeat( int seat ) {

      // Paint over the avatar and symbols in the table image objects; centered cards are intact under the table objects
      int avatarFrame = 1;
      tableGraphics.setClip( clipX1s[seat], clipY1s[seat], clipW1s[seat], clipH1s[seat] );
      tableGraphics.drawImage( emptyTableImage, 0, 0, Graphics.TOP | Graphics.LEFT );
      tableGraphics.setClip( clipX2s[seat], clipY2s[seat], clipW2s[seat], clipH2s[seat] );
      tableGraphics.drawImage( emptyTableImage, 0, 0, Graphics.TOP | Graphics.LEFT );
      // The clip must return to the full image, or the avatar and text below would be cut to the
      // last rectangle.
      tableGraphics.setClip( 0, 0, 256, 155 );
      overlayGraphics.setClip( clipX3s[seat], clipY3s[seat], 32, 35 );
      overlayGraphics.drawImage( symbolTableImage, 0, 0, Graphics.TOP | Graphics.LEFT );
      overlayGraphics.setClip( 0, 0, tableWidth, tableHeight - 49 );
      // Fills in this color wipe the overview's marker, chip, badge and label boxes, whose sizes
      // match the sprites and text drawn into them.
      overlayGraphics.setColor( 0x5A18 );
      overlayGraphics.fillRect( markerXs[seat], markerYs[seat], 10, 11 );
      overlayGraphics.fillRect( chipXs[seat], chipYs[seat], 9, 9 );
      overlayGraphics.fillRect( badgeXs[seat], badgeYs[seat], 8, 8 );
      overlayGraphics.fillRect( labelXs[seat], labelYs[seat], 50, rowGap + 2 );
      

      // Draw the avatar if the seat is occupied
      if( state.seatStatus[seat] > openSlotState ) {
         tableGraphics.drawImage( avatarImages[seat], avatarXs[seat], avatarYs[seat], Graphics.TOP | Graphics.LEFT );
         if( state.actingSeat == seat ) {
            tableGraphics.drawImage( avatarHighlights[seat], highlightXs[seat], avatarYs[seat] - 1, Graphics.TOP | Graphics.LEFT );
            avatarFrame = 3;
         }
         if( state.seatStatus[seat] == standingSlotState ) avatarFrame = 2; // takes precedence over the highlight frame
         overlayGraphics.drawImage( spriteFrames[17 + avatarFrame], cardXs[seat], cardYs[seat], Graphics.TOP | Graphics.LEFT );
         speechLog.drawChars( bankChars[seat], textXs[seat], textYs[seat], tableGraphics, avatarFrame );
         // betChars is filled with the bankroll by formatChips and drawn under the name in both
         // views.
         formatChips( betChars[seat], state.seatBankrolls[seat] );
         speechLog.drawChars( betChars[seat], textXs[seat], textYs[seat] + 7, tableGraphics, avatarFrame );
         speechLog.drawChars( pileChars[seat], labelXs[seat], labelYs[seat], overlayGraphics, avatarFrame );
         speechLog.drawChars( betChars[seat], labelXs[seat], labelYs[seat] + 7, overlayGraphics, avatarFrame );
         
         // Known hole cards are drawn face-up, hidden ones as cardbacks, if dealt at all
         if( state.holeCards[seat][0] == -1 ) { // hidden cards
            tableGraphics.drawImage( spriteFrames[8], cardBackXs[seat], cardBackYs[seat], Graphics.TOP | Graphics.LEFT );
            tableGraphics.drawImage( spriteFrames[8], cardBackXs[seat] + 5, cardBackYs[seat] + 3, Graphics.TOP | Graphics.LEFT );
            overlayGraphics.drawImage( spriteFrames[21], markerXs[seat], markerYs[seat], Graphics.TOP | Graphics.LEFT );
            overlayGraphics.drawImage( spriteFrames[21], markerXs[seat] + 3, markerYs[seat] + 2, Graphics.TOP | Graphics.LEFT );
         }
         else if( state.holeCards[seat][0] >= 0 ) { // known cards
            drawCard( seat, 0, state.holeCards[seat][0] );
            drawCard( seat, 1, state.holeCards[seat][1] );
         }
         // Chips appear only for a positive bet, using the piles last built by assignChips.
         if( state.seatBets[seat] > 0 ) {
            drawChipStacks( seat, betXs[seat], betYs[seat], tableGraphics );
            drawChipBacks( seat, chipXs[seat], chipYs[seat], overlayGraphics );
         }
      }
      
      // Draw the focus indicator if this seat is in focus, and no animation is in progress
      if( focusSeat == seat && !focusMoving ) {
         tableGraphics.drawImage( spriteFrames[9], dealerXs[seat], dealerYs[seat], Graphics.TOP | Graphics.LEFT );
         overlayGraphics.drawImage( spriteFrames[22], badgeXs[seat], badgeYs[seat], Graphics.TOP | Graphics.LEFT );
      }
      
      // Mark the table as dirty, so that ticks from the Canvas will redraw it
      scrollDirty = tableDirty = true;
   }
   public void scrollToSeat( int seat ) {
      if( seat >= 0 ) {
         // Centers the seat's name box on the 176-pixel screen (88 is half), clamped to -80..0.
         // Example: seat 2 gives 88 - (111 + 17) = -40; seat 4 gives -149, clamped to -80; seat 1
         // gives 12, clamped to 0.
         scrollTarget = 88 - ( avatarXs[seat] + nameBoxWidths[seat] / 2 );
         if( scrollTarget > 0 ) scrollTarget = 0;
         else if( scrollTarget < -80 ) scrollTarget = -80;
         scrollDirty = true;
      }
   }
   
   // Finds the seat to act next, after the last seat that acted
   public void advanceTurn() {
      if( state.lastActedSeat >= 0 ) {
         int i = ( state.lastActedSeat + 1 ) % 10;
         int count;
         for( count = 0; count < 10; count++, i = ( i + 1 ) % 10 ) {
            if(
               state.holeCards[i][0] < -1
               || state.seatActive[i] && state.seatBets[i] > 0 && state.seatBets[i] == state.highestBet
               || state.seatBankrolls[i] == 0
            ) continue;
            break;
         }
         if( count == 10 ) i = -1; // nobody left to act
         else if( state.seatBets[i] == 0 && state.highestBet == 0 && state.seatActive[i] ) i = -1;
         state.actingSeat = i;
         // Only the new acting seat is redrawn here; showBet redraws the seat that just acted
         // afterwards, which drops its highlight.
         if( state.actingSeat >= 0 ) redrawSeat( i );
         // A result of -1 leaves the scroll position unchanged, because scrollToSeat ignores
         // negative seats.
         scrollToSeat( state.actingSeat );
      }
   }
   public void setShowFaces( boolean value ) { showFaces = value; }
   /**
    * Cards run 0 to 51: suit = card / 13 gives suit frame 2 + suit, and the card itself is the
    * cardSprite frame. Seat -1 means community card cardIndex, and each card is drawn into both
    * offscreen images. Example: card 14 with showFaces gives frame 14 and suit frame 3; without
    * it, frame 27 and suit frame 7.
    */
   public void drawCard( int seat, int cardIndex, int card ) {
      int rankIndex = 0, suitIndex = 0;
      if( card >= 0 ) {
         suitIndex = 2 + card / 13;
         rankIndex = card;
         // Cards 0 to 12 switch to frames 39 to 51 with suit frame 6, and cards 13 to 25 switch to
         // frames 26 to 38 with suit frame 7.
         if( !showFaces ) { // use the alternate frames for the first two suits
            if( rankIndex < 13 ) {
               rankIndex += 39;
               suitIndex += 4;
            }
            else if( rankIndex < 26 ) {
               rankIndex += 13;
               suitIndex += 4;
            }
         }
      }
      if( seat >= 0 ) {
         // Cardback frame 8 goes on the table and marker frame 21 on the overview; the second card
         // is offset by (5, 3) and (3, 2) respectively.
         if( card < 0 ) { // draw a face-down card at this seat
            if( cardIndex == 0 ) {
               tableGraphics.drawImage( spriteFrames[8], cardBackXs[seat], cardBackYs[seat], Graphics.TOP | Graphics.LEFT );
               overlayGraphics.drawImage( spriteFrames[21], markerXs[seat], markerYs[seat], Graphics.TOP | Graphics.LEFT );
            }
            else {
               tableGraphics.drawImage( spriteFrames[8], cardBackXs[seat] + 5, cardBackYs[seat] + 3, Graphics.TOP | Graphics.LEFT );
               overlayGraphics.drawImage( spriteFrames[21], markerXs[seat] + 3, markerYs[seat] + 2, Graphics.TOP | Graphics.LEFT );
            }
         }
         else { // draw the seat's card face up, with shadows
            int x = pileXs[seat];
            int y = pileYs[seat];
            // Card 0 sits at the seat position. Card 1 gets shadow frame 1 at (+14, +3) and is
            // itself drawn 15 pixels right and 3 down, overlapping the first.
            if( cardIndex == 0 ) tableGraphics.drawImage( spriteFrames[0], x, y, Graphics.TOP | Graphics.LEFT );
            else {
               tableGraphics.drawImage( spriteFrames[1], x + 14, y + 3, Graphics.TOP | Graphics.LEFT );
               x += 15;
               y += 3;
            }
            // Blank card frame 0 is drawn first, then the rank at (+1, +2) and the suit at (+8,
            // +10) within it.
            tableGraphics.drawImage( spriteFrames[0], x, y, Graphics.TOP | Graphics.LEFT );
            cardSprite.setFrame( rankIndex );
            cardSprite.setPosition( x + 1, y + 2 );
            cardSprite.paint( tableGraphics );
            tableGraphics.drawImage( spriteFrames[suitIndex], x + 8, y + 10, Graphics.TOP | Graphics.LEFT );
            int x2 = centerXs[seat];
            int y2 = centerYs[seat];
            if( cardIndex == 0 ) overlayGraphics.drawImage( spriteFrames[0], x2, y2, Graphics.TOP | Graphics.LEFT );
            else {
               overlayGraphics.drawImage( spriteFrames[1], x2 + 14, y2 + 3, Graphics.TOP | Graphics.LEFT );
               x2 += 15;
               y2 += 3;
            }
            overlayGraphics.drawImage( spriteFrames[0], x2, y2, Graphics.TOP | Graphics.LEFT );
            cardSprite.setFrame( rankIndex );
            cardSprite.setPosition( x2 + 1, y2 + 2 );
            cardSprite.paint( overlayGraphics );
            overlayGraphics.drawImage( spriteFrames[suitIndex], x2 + 8, y2 + 10, Graphics.TOP | Graphics.LEFT );
         }
      }
      else {
         // Five community cards at 18-pixel steps span 90 pixels from pileXs[10].
         int x = 18 * cardIndex + pileXs[10]; // community cards do not have shadows
         int y = pileYs[10];
         tableGraphics.drawImage( spriteFrames[0], x, y, Graphics.TOP | Graphics.LEFT );
         cardSprite.setFrame( rankIndex );
         cardSprite.setPosition( x + 1, y + 2 );
         cardSprite.paint( tableGraphics );
         tableGraphics.drawImage( spriteFrames[suitIndex], x + 8, y + 10, Graphics.TOP | Graphics.LEFT );
         int x2 = 18 * cardIndex + centerXs[10];
         int y2 = centerYs[10];
         overlayGraphics.drawImage( spriteFrames[0], x2, y2, Graphics.TOP | Graphics.LEFT );
         cardSprite.setFrame( rankIndex );
         cardSprite.setPosition( x2 + 1, y2 + 2 );
         cardSprite.paint( overlayGraphics );
         overlayGraphics.drawImage( spriteFrames[suitIndex], x2 + 8, y2 + 10, Graphics.TOP | Graphics.LEFT );
      }
      // Nothing reaches the screen here; the dirty flags let the next tick show the change.
      scrollDirty = tableDirty = true;
   }
   /**
    * Records a seat's action: the action frame shows for one second, the bet piles are rebuilt,
    * and the seat is marked as having acted. The turn advances before the seat is redrawn, so the
    * redraw already sees the new actingSeat.
    */
   public void showBet( int seat, int action ) {
      effectFrames[seat] = action;
      effectDeadlines[seat] = System.currentTimeMillis() + 1000L;
      // tick compares the clock against nextDeadline to force one redraw that removes the expired
      // icon; the latest call's deadline replaces any earlier one.
      nextDeadline = effectDeadlines[seat];
      assignChips( seat, state.seatBets[seat], true );
      state.lastActedSeat = seat;
      state.seatActive[seat] = true;
      if( session.localSeat == seat ) session.pendingBetType = 0;
      advanceTurn();
      redrawSeat( seat );
   }
   /**
    * Fills seatChips[seat] with denomination indices; index 0 also acts as the end marker the draw
    * loops stop at. Compact mode (distribute false) fills 4 piles of 3 chips, largest first.
    * Example: 130 gives 100, 25 and 5 in pile 0.
    */
   private void assignChips( int seat, int chipCount, boolean distribute ) {
      for( int i = 0; i < 4; i++ ) seatChips[seat][i][0] = 0;
      if( distribute ) {
         
         // Each pile holds at most one chunk of the amount
         int chunkSize = state.bigBlind, chipLimit = 3;
         if( state.round >= 4 ) chunkSize += chunkSize; // doubled from the turn on
         int pile = 0;
         while( chipCount > 0 ) {
            int chips = chipCount;
            if( chips > chunkSize ) chips = chunkSize;
            int j = chipValues.length - 1, k = 0;
            for( ; k < chipLimit && chips > 0; chips -= chipValues[j] ) {
               // j only moves down, so each chip is the largest denomination not above what
               // remains.
               for( ; chipValues[j] > chips; j-- );
               seatChips[seat][pile][k++] = (byte) j;
            }
            if( k < chipLimit ) seatChips[seat][pile][k] = 0; // terminate the pile
            // A whole chunk is subtracted even from a short last chunk, which leaves chipCount
            // zero or negative and ends the loop.
            chipCount -= chunkSize;
            pile++;
         }
      }
      else {
         int j = chipValues.length - 1;
         for( int i = 0; i < 4; i++ ) {
            for( int k = 0; k < 3; k++ ) {
               if( chipCount > 0 ) {
                  for( ; chipValues[j] > chipCount; j-- );
                  seatChips[seat][i][k] = (byte) j;
                  chipCount -= chipValues[j];
               }
               else seatChips[seat][i][k] = 0;
            }
         }
      }
   }
   /**
    * Piles form a 2 by 2 grid: odd piles sit 5 pixels right, and piles 2 and 3 sit four pixels
    * lower. Each chip is one pixel above the last and uses sprite 10 + denomination index.
    */
   private void drawChipStacks( int seat, int x, int y, Graphics graphics ) {
      for( int i = 0; i < 4; i++ ) {
         int xm = x + 5 * ( i & 1 ), ym = y + 2 + ( i & 2 ) * 2;
         for( int j = 0; j < 3; j++ ) {
            if( seatChips[seat][i][j] > 0 ) graphics.drawImage( spriteFrames[10 + seatChips[seat][i][j]], xm, ym - j, Graphics.TOP | Graphics.LEFT );
            else break;
         }
      }
   }
   /**
    * The overview shows one chip back (frame 23) per non-empty pile, in the same grid with 4-pixel
    * spacing each way.
    */
   private void drawChipBacks( int seat, int x, int y, Graphics graphics ) {
      for( int i = 0; i < 4; i++ ) {
         if( seatChips[seat][i][0] > 0 ) graphics.drawImage( spriteFrames[23], x + 4 * ( i & 1 ), y + 2 * ( i & 2 ), Graphics.TOP | Graphics.LEFT );
      }
   }
   public void refresh() {
      redrawTable();
   }
   public void redrawTable() { // clears the chip piles and redraws every occupied seat
      for( int i = 0; i < 10; i++ ) {
         if( state.seatStatus[i] > openSlotState ) {
            // Marking pile 0 empty also makes setHighlight and the slide loops treat the seat as
            // having no chips.
            seatChips[i][0][0] = 0;
            redrawSeat( i );
         }
      }
      // The 89 by 19 area covers the five community cards, which must be drawn again with
      // drawCard(-1, ...) to reappear.
      tableGraphics.setClip( pileXs[10], pileYs[10], 89, 19 ); // also clear the community card area
      tableGraphics.drawImage( emptyTableImage, 0, 0, Graphics.TOP | Graphics.LEFT );
      tableGraphics.setClip( 0, 0, 256, 148 );
      overlayGraphics.setColor( 0x5A18 );
      overlayGraphics.fillRect( chipXs[10], centerYs[10], 99, 19 );
   }
   /**
    * Moves the focus marker to seat. If there is an old focus and the log is not showing, the old
    * marker is erased from both images and focusMoving starts a slide from focusAnimX/Y and
    * focusTargetX/Y. slideFocus or slideFocusCard then advances it each tick; otherwise the marker
    * is stamped at once.
    */
   public void setFocusSeat( int seat ) {
      if( focusSeat >= 0 ) { // undraw old location; animate towards the new one except in the message log
         tableGraphics.setClip( dealerXs[focusSeat], dealerYs[focusSeat], 10, 9 );
         tableGraphics.drawImage( emptyTableImage, 0, 0, Graphics.TOP | Graphics.LEFT );
         tableGraphics.setClip( 0, 0, 256, 155 );
         overlayGraphics.setColor( 0x5A18 );
         overlayGraphics.fillRect( badgeXs[focusSeat], badgeYs[focusSeat], 8, 8 );
         focusMoving = mode < 2;
      }
      if( !focusMoving ) { // or instantly draw to the end location
         tableGraphics.drawImage( spriteFrames[9], dealerXs[seat], dealerYs[seat], Graphics.TOP | Graphics.LEFT );
         overlayGraphics.drawImage( spriteFrames[22], badgeXs[seat], badgeYs[seat], Graphics.TOP | Graphics.LEFT );
         focusAnimX = dealerXs[seat];
         focusAnimY = dealerYs[seat];
         focusTargetX = badgeXs[seat];
         focusTargetY = badgeYs[seat];
         focusMoving = false;
      }
      scrollDirty = tableDirty = true;
      // Set last because the slide steps read focusSeat as their destination.
      focusSeat = seat;
   }
   /**
    * Drives the chips-to-pot animation, with highlightSeat as the slide phase 0 to 7 that the draw
    * loops index. True with phase 0 erases each betting seat's stack and chip back so only the
    * moving copies show. True with phase 7 redraws the pot from state.pot, clears every seat's
    * piles and ends the slide with -1. False with 7 erases the pot stack, and false with -1
    * redraws every seat's stacks.
    */
   public void setHighlight( int seat, boolean value ) {
      highlightSeat = seat;
      overlayGraphics.setColor( 0x5A18 );
      if( value ) {
         if( seat == 0 ) {
            for( int i = 0; i < 10; i++ ) {
               if( seatChips[i][0][0] > 0 ) {
                  tableGraphics.setClip( betXs[i], betYs[i], 10, 11 );
                  tableGraphics.drawImage( emptyTableImage, 0, 0, Graphics.TOP | Graphics.LEFT );
                  tableGraphics.setClip( 0, 0, 256, 155 );
                  overlayGraphics.fillRect( chipXs[i], chipYs[i], 9, 9 );
               }
            }
         }
         else if( seat == 7 ) { // redraw the center pile and clear the seat stacks
            tableGraphics.setClip( betXs[10], betYs[10], 10, 11 );
            tableGraphics.drawImage( emptyTableImage, 0, 0, Graphics.TOP | Graphics.LEFT );
            tableGraphics.setClip( 0, 0, 256, 155 );
            overlayGraphics.fillRect( chipXs[10], chipYs[10], 9, 9 );
            assignChips( 10, state.pot, false );
            drawChipStacks( 10, betXs[10], betYs[10], tableGraphics );
            drawChipBacks( 10, chipXs[10], chipYs[10], overlayGraphics );
            highlightSeat = -1;
            for( int i = 0; i < 10; i++ ) seatChips[i][0][0] = 0;
         }
      }
      else {
         if( seat == 7 ) {
            tableGraphics.setClip( betXs[10], betYs[10], 10, 11 );
            tableGraphics.drawImage( emptyTableImage, 0, 0, Graphics.TOP | Graphics.LEFT );
            tableGraphics.setClip( 0, 0, 256, 155 );
            overlayGraphics.fillRect( chipXs[10], chipYs[10], 9, 9 );
         }
         else if( seat == -1 ) {
            for( int i = 0; i < 10; i++ ) {
               if( seatChips[i][0][0] > 0 ) {
                  drawChipStacks( i, betXs[i], betYs[i], tableGraphics );
                  drawChipBacks( i, chipXs[i], chipYs[i], overlayGraphics );
               }
            }
         }
      }
      scrollDirty = tableDirty = true;
   }
   /**
    * Rebuilds the seat's piles in the compact layout for target and scrolls to the seat; nothing
    * is drawn until a later redraw.
    */
   public void clearSeatChips( int seat, int target ) {
      assignChips( seat, target, false );
      scrollToSeat( seat );
   }
   /**
    * Raising all three flags makes the first tick in the new mode draw its view in full.
    */
   public void setMode( int value ) {
      mode = value;
      scrollDirty = tableDirty = messagesDirty = true;
   }
   public void handleKey( int keyCode ) {
      // Device key codes -3 and -4 scroll the table or the message log
      if( mode == 0 ) {
         if( keyCode == -3 ) {
            // Scrolls 6 pixels per key from the current position, not the target, clamped to
            // -80..0; -3 moves the image right to show its left part.
            scrollTarget = scrollX + 6;
            if( scrollTarget > 0 ) scrollTarget = 0;
            scrollDirty = true;
         }
         else if( keyCode == -4 ) {
            scrollTarget = scrollX - 6;
            if( scrollTarget < -80 ) scrollTarget = -80;
            scrollDirty = true;
         }
      }
      else if( mode == 2 ) {
         // In the log, a repeat of the previous code and code 0 are ignored.
         if( keyCode == lastKey || keyCode == 0 ) { }
         else if( keyCode == -4 ) {
            if( msgScroll > 0 ) {
               msgScroll--;
               messagesDirty = true;
            }
         }
         else if( keyCode == -3 ) {
            // Scrolls down while more than 13 lines lie below msgScroll; with 20 stored lines
            // msgScroll stops at 7.
            if( msgScroll + 13 < ( msgTail + messages.length - msgHead & messages.length - 1 ) ) {
               msgScroll++;
               messagesDirty = true;
            }
         }
      }
      lastKey = keyCode;
   }
   /**
    * Draws only the current mode's view and only when its flag is set. The draw methods clear
    * their flag and set it again while scrolling or sliding, so motion advances one step per tick.
    */
   public void tick() {
      tickCount++;
      now = System.currentTimeMillis();
      // When the latest action icon's second is up, both views are forced to redraw once so the
      // icon is dropped.
      if( nextDeadline != 0L && nextDeadline < now ) {
         nextDeadline = 0L;
         scrollDirty = tableDirty = true;
      }
      switch( mode ) {
         case 0:
            if( scrollDirty ) drawScrollingTable();
            break;
         case 1:
            if( tableDirty ) drawTrickArea();
            break;
         case 2:
            if( messagesDirty ) drawMessageLog( messages, messageTypes, msgHead, msgScroll, msgTail, 155, 13, false );
            // The log has no animation, so one draw per change is enough.
            messagesDirty = false;
            break;
      }
   }
   /**
    * Appends a line to the ring buffer, wrapping text wider than tableWidth - 7 (169 pixels) at a
    * space and adding the rest recursively. When the buffer is full the oldest line is dropped.
    * The view then scrolls so the newest line stays within the 13 visible rows.
    */
   public void addMessage( String text, int type ) {
      
      // Break text at the last space that fits, and add the rest as another line
      String restoreText = null;
      if( font.stringWidth( text ) > tableWidth - 7 ) {
         int i = -1;
         // i trails j as the last space whose prefix still fit; if the first space already
         // overflows, i stays -1 and the line is kept whole.
         for( int j = text.indexOf( ' ' ); j >= 0; i = j, j = text.indexOf( ' ', i + 1 ) ) {
            if( font.substringWidth( text, 0, j ) >= tableWidth - 7 ) break;
         }
         if( i >= 0 ) {
            restoreText = text.substring( i + 1 );
            text = text.substring( 0, i );
         }
      }
      messages[msgTail] = text;
      messageTypes[msgTail] = type;
      // + and - bind tighter than &, so this computes (msgTail + 1) & 31.
      msgTail = msgTail + 1 & messages.length - 1;
      if( msgTail == msgHead ) msgHead = msgHead + 1 & messages.length - 1;
      int drawnLines = msgTail + messages.length - msgHead & messages.length - 1;
      // Example: with 20 stored lines, msgScroll is raised to at least 7.
      if( msgScroll < drawnLines - 13 ) msgScroll = drawnLines - 13;
      messagesDirty = true;
      if( restoreText != null ) addMessage( restoreText, type );
   }
   
   /**
    * Moves the table marker 5 pixels per tick along each axis toward the focus seat's dealer
    * position, snapping when within 5. Once both axes arrive, it stamps the marker into both
    * offscreen images and stops. Example: x from 48 to 199 takes 30 steps to 198 and snaps on the
    * 31st.
    */
   private void slideFocus() {
      if( focusAnimX < dealerXs[focusSeat] - 5 ) focusAnimX += 5;
      else if( focusAnimX > dealerXs[focusSeat] + 5 ) focusAnimX -= 5;
      else focusAnimX = dealerXs[focusSeat];
      if( focusAnimY < dealerYs[focusSeat] - 5 ) focusAnimY += 5;
      else if( focusAnimY > dealerYs[focusSeat] + 5 ) focusAnimY -= 5;
      else {
         focusAnimY = dealerYs[focusSeat];
         if( focusAnimX == dealerXs[focusSeat] ) { // stop
            focusMoving = false;
            tableGraphics.drawImage( spriteFrames[9], focusAnimX, focusAnimY, Graphics.TOP | Graphics.LEFT );
            overlayGraphics.drawImage( spriteFrames[22], badgeXs[focusSeat], badgeYs[focusSeat], Graphics.TOP | Graphics.LEFT );
         }
      }
      scrollDirty = true;
      // Drawn straight to the screen over the table and shifted by the scroll offset, since the
      // offscreen copy is stamped only at the end.
      screenGraphics.drawImage( spriteFrames[9], focusAnimX + scrollX, focusAnimY, Graphics.TOP | Graphics.LEFT );
   }
   /**
    * Overview counterpart stepping focusTargetX/Y toward the badge position; whichever slide
    * finishes first stamps both final markers and ends focusMoving for both views.
    */
   private void slideFocusCard() {
      if( focusTargetX < badgeXs[focusSeat] - 5 ) focusTargetX += 5;
      else if( focusTargetX > badgeXs[focusSeat] + 5 ) focusTargetX -= 5;
      else focusTargetX = badgeXs[focusSeat];
      if( focusTargetY < badgeYs[focusSeat] - 5 ) focusTargetY += 5;
      else if( focusTargetY > badgeYs[focusSeat] + 5 ) focusTargetY -= 5;
      else {
         focusTargetY = badgeYs[focusSeat];
         if( focusTargetX == badgeXs[focusSeat] ) { // stop
            focusMoving = false;
            tableGraphics.drawImage( spriteFrames[9], dealerXs[focusSeat], dealerYs[focusSeat], Graphics.TOP | Graphics.LEFT );
            overlayGraphics.drawImage( spriteFrames[22], focusTargetX, focusTargetY, Graphics.TOP | Graphics.LEFT );
         }
      }
      tableDirty = true;
      screenGraphics.drawImage( spriteFrames[22], focusTargetX, focusTargetY, Graphics.TOP | Graphics.LEFT );
   }
   /**
    * Steps scrollX 6 pixels toward scrollTarget and snaps when closer, keeping scrollDirty set
    * while moving; for example 0 to -40 runs -6 through -36 and then snaps to -40. It then draws
    * the table image, the moving marker, chips in transit at phase highlightSeat, and live action
    * icons, all offset by scrollX.
    */
   private void drawScrollingTable() {
      scrollDirty = false;
      if( scrollX <= scrollTarget - 6 ) {
         scrollX += 6;
         scrollDirty = true;
      }
      else if( scrollX >= scrollTarget + 6 ) {
         scrollX -= 6;
         scrollDirty = true;
      }
      else scrollX = scrollTarget;
      screenGraphics.drawImage( tableImage, scrollX, 0, Graphics.TOP | Graphics.LEFT );
      if( focusMoving ) slideFocus();
      if( highlightSeat >= 0 ) {
         for( int i = 0; i < 10; i++ ) {
            if( seatChips[i][0][0] > 0 ) drawChipStacks( i, slideXs[i][highlightSeat] + scrollX, slideYs[i][highlightSeat], screenGraphics );
         }
      }
      for( int i = 0; i < 10; i++ ) { // draw current seat action overlays
         if( effectFrames[i] >= 0 ) {
            // Expired icons are switched off here, at the next draw, rather than when the deadline
            // passes.
            if( effectDeadlines[i] < now ) effectFrames[i] = -1;
            else {
               // Frame 29 is the icon background, and the action frame is painted 4 pixels right
               // and 3 down inside it.
               screenGraphics.drawImage( spriteFrames[29], effectXs[i] + scrollX, effectYs[i], Graphics.TOP | Graphics.LEFT );
               effectSprite.setFrame( effectFrames[i] );
               effectSprite.setPosition( effectXs[i] + scrollX + 4, effectYs[i] + 3 );
               effectSprite.paint( screenGraphics );
            }
         }
      }
   }
   /**
    * Same layering on the overview image, with no scroll offset and chip backs sliding along
    * pileSlideXs/pileSlideYs.
    */
   private void drawTrickArea() {
      tableDirty = false;
      screenGraphics.drawImage( overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT );
      if( focusMoving ) slideFocusCard();
      if( highlightSeat >= 0 ) {
         for( int i = 0; i < 10; i++ ) {
            if( seatChips[i][0][0] > 0 ) drawChipBacks( i, pileSlideXs[i][highlightSeat], pileSlideYs[i][highlightSeat], screenGraphics );
         }
      }
      for( int i = 0; i < 10; i++ ) { // draw current seat action overlays
         if( effectFrames[i] >= 0 ) {
            if( effectDeadlines[i] < now ) effectFrames[i] = -1;
            else {
               screenGraphics.drawImage( spriteFrames[29], trickXs[i], trickYs[i], Graphics.TOP | Graphics.LEFT );
               effectSprite.setFrame( effectFrames[i] );
               effectSprite.setPosition( trickXs[i] + 4, trickYs[i] + 3 );
               effectSprite.paint( screenGraphics );
            }
         }
      }
   }
   /**
    * Writes '$' and the amount into chars, followed by a 0 terminator, taking amount in
    * hundredths: 4550 gives $45.50 and 123456 gives $1234. From 1000000 the value is divided by
    * 1000 and suffixed K, and again with M if still that large; 1234567 gives $12.34K.
    */
   private void formatChips( char[] chars, int amount ) {
      int decimal = 0, suffix = 0, cents = amount, pos = 0;
      if( cents >= 1000000 ) { // thousand...
         cents /= 1000;
         suffix = (int) 'K';
         if( cents >= 1000000 ) { // million
            cents /= 1000;
            suffix = (int) 'M';
         }
      }
      // The two decimals appear only below 100000 and when not zero.
      if( cents < 100000 ) decimal = cents % 100;
      cents /= 100;
      chars[0] = '$';
      // pos ends one more than the digit count, the index after the last digit; digits are written
      // right to left into chars[1..pos-1].
      for( pos = 2, amount = cents; amount > 9; amount /= 10 ) pos++;
      for( amount = cents, cents = pos; cents > 1; ) {
         --cents;
         chars[cents] = (char) ( '0' + amount % 10 );
         amount /= 10;
      }
      if( decimal > 0 ) {
         chars[pos++] = '.';
         chars[pos++] = (char) ( '0' + decimal / 10 );
         chars[pos++] = (char) ( '0' + decimal % 10 );
      }
      if( suffix != 0 ) chars[pos++] = (char) suffix;
      chars[pos] = 0;
   }
   /**
    * Paints up to rows lines from msgFirst + msgScroll at a 12-pixel pitch starting at y -3, over
    * a felt-colored fill 170 pixels wide. A 6-pixel black scrollbar strip follows, with arrow
    * frames 24/25 in menu mode or 26/27 otherwise. Lines of a type other than 0 to 2 take a row
    * but draw nothing.
    */
   private void drawMessageLog( String[] messages, int[] messageTypes, int msgFirst, int msgScroll, int msgNext, int height, int rows, boolean menuMode ) {
      int y = -3, rowCount = 0, i;
      screenGraphics.setFont( font );
      screenGraphics.setColor( feltColor );
      screenGraphics.fillRect( 0, 0, tableWidth - 6, height );
      screenGraphics.setColor( 0xFFFFFF );
      // The loop stops at rows or at msgNext, leaving i at the index after the last drawn line for
      // the scrollbar.
      for( i = msgFirst + msgScroll & messages.length - 1; rowCount < rows && i != msgNext; y += 12, rowCount++, i = i + 1 & messages.length - 1 ) {
         if( messageTypes[i] == 0 || messageTypes[i] == 1 ) screenGraphics.drawString( messages[i], 0, y, Graphics.TOP | Graphics.LEFT );
         if( messageTypes[i] == 1 ) screenGraphics.drawString( messages[i], 1, y, Graphics.TOP | Graphics.LEFT );
         else if( messageTypes[i] == 2 ) {
            screenGraphics.drawLine( 0, y + 7, 50, y + 7 );
            screenGraphics.drawString( messages[i], 52, y, Graphics.TOP | Graphics.LEFT );
         }
      }
      screenGraphics.setColor( 0 );
      screenGraphics.fillRect( tableWidth - 6, 0, 6, height );
      if( menuMode ) {
         screenGraphics.drawImage( spriteFrames[24], tableWidth - 6, 2, Graphics.TOP | Graphics.LEFT );
         screenGraphics.drawImage( spriteFrames[25], tableWidth - 6, height - 4, Graphics.TOP | Graphics.LEFT );
      }
      else {
         screenGraphics.drawImage( spriteFrames[26], tableWidth - 5, 1, Graphics.TOP | Graphics.LEFT );
         screenGraphics.drawImage( spriteFrames[27], tableWidth - 5, height - 6, Graphics.TOP | Graphics.LEFT );
      }
      // An empty log would divide by zero below, so no thumb is drawn.
      if( msgFirst != msgNext ) {
         screenGraphics.setColor( 0x94B652 );
         // The thumb runs from the share scrolled past to the share not yet shown, over height -
         // 14 pixels. Example: height 155, 26 lines, msgScroll 13 with the end shown gives top 7 +
         // 13*141/26 = 77 and bottom 148.
         int barPos = 7 + msgScroll * ( height - 14 ) / ( msgNext + messages.length - msgFirst & messages.length - 1 );
         int barBottom = height - 7 - ( msgNext + messages.length - i & messages.length - 1 ) * ( height - 14 ) / ( msgNext + messages.length - msgFirst & messages.length - 1 );
         screenGraphics.fillRect( tableWidth - 5, barPos, 4, barBottom - barPos );
      }
   }

}
