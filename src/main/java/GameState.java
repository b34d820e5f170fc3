import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GameState
{
	public int version;
	public int stage;
	public int round;
	public int dealerSeat;
	public int smallBlind;
	public int pot;
	public int turnSeat;
	public int toCall;
	public int lastAction;
	public int currentBet;
	public int lastRaiser;
	public int seed;
	public int handCount;
	public int elapsed;
	public int flags;
	public int potTotal;

	public int[] stacks;
	public int[] bets;
	public int[] statuses;
	public int[] chips;
	public boolean[] active;
	public boolean[] allIn;
	public int[] boardCards;
	public int[][] holeCards;

	public int buyIn;

	public GameState(int version, int stage, int round, int dealerSeat, int smallBlind, int pot, int turnSeat,
					 int toCall, int lastAction, int currentBet, int lastRaiser, int seed, int handCount,
					 int elapsed, int flags, int potTotal, int[] stacks, int[] bets, int[] statuses,
					 int[] chips, boolean[] active, boolean[] allIn, int[] boardCards, int[][] holeCards)
	{
		this.version = version;
		this.stage = stage;
		this.round = round;
		this.dealerSeat = dealerSeat;
		this.smallBlind = smallBlind;
		this.pot = pot;
		this.turnSeat = turnSeat;
		this.toCall = toCall;
		this.lastAction = lastAction;
		this.currentBet = currentBet;
		this.lastRaiser = lastRaiser;
		this.seed = seed;
		this.handCount = handCount;
		this.elapsed = elapsed;
		this.flags = flags;
		this.potTotal = potTotal;
		this.stacks = stacks;
		this.bets = bets;
		this.statuses = statuses;
		this.chips = chips;
		this.active = active;
		this.allIn = allIn;
		this.boardCards = boardCards;
		this.holeCards = holeCards;
	}

	public GameState(DataInputStream stream)
	{
		try
		{
			version = stream.readByte();
			stage = stream.readByte();
			round = stream.readByte();
			dealerSeat = stream.readByte();
			smallBlind = stream.readByte();
			pot = (int) stream.readShort();
			turnSeat = stream.readByte();
			toCall = stream.readByte();
			lastAction = stream.readByte();
			currentBet = stream.readByte();
			lastRaiser = stream.readByte();
			seed = stream.readInt();
			handCount = stream.readInt();
			elapsed = stream.readInt();
			flags = (int) stream.readShort();
			potTotal = stream.readInt();

			stacks = new int[ 10];
			for( int i=0; i<10; ++i) stacks[i] = stream.readInt();

			bets = new int[ 10];
			for( int i=0; i<10; ++i) bets[i] = stream.readInt();

			statuses = new int[ 10];
			for( int i=0; i<10; ++i) statuses[i] = stream.readByte();

			chips = new int[ 10];
			for( int i=0; i<10; ++i) chips[i] = stream.readInt();

			active = new boolean[10];
			for( int i=0; i<10; ++i) active[i] = stream.readBoolean();

			allIn = new boolean[10];
			for( int i=0; i<10; ++i) allIn[i] = stream.readBoolean();

			boardCards = new int[5];
			for( int i=0; i<5; ++i) boardCards[i] = (int) stream.readByte();

			holeCards = new int[10][2];
			for( int i=0; i<10; ++i)
			{
				for( int j=0; j<2; ++j)
				{
					holeCards[i][j] = (int) stream.readByte();
				}
			}
		}
		catch(IOException e){}
	}

	public void write(DataOutputStream stream)
	{
		try
		{
			stream.writeByte( version);
			stream.writeByte( stage);
			stream.writeByte( round);
			stream.writeByte( dealerSeat);
			stream.writeByte( smallBlind);
			stream.writeShort( pot);
			stream.writeByte( turnSeat);
			stream.writeByte( toCall);
			stream.writeByte( lastAction);
			stream.writeByte( currentBet);
			stream.writeByte( lastRaiser);
			stream.writeInt( seed);
			stream.writeInt( handCount);
			stream.writeInt( elapsed);
			stream.writeShort( flags);
			stream.writeInt( potTotal);
			for( int i=0; i<10; ++i) stream.writeInt(stacks[i]);
			for( int i=0; i<10; ++i) stream.writeInt(bets[i]);
			for( int i=0; i<10; ++i) stream.writeByte(statuses[i]);
			for( int i=0; i<10; ++i) stream.writeInt(chips[i]);
			for( int i=0; i<10; ++i) stream.writeBoolean(active[i]);
			for( int i=0; i<10; ++i) stream.writeBoolean(allIn[i]);
			for( int i=0; i<5; ++i) stream.writeByte( (byte)boardCards[i]);
			for( int i=0; i<10; ++i)
			{
				for( int j=0; j<2; ++j)
				{
					stream.writeByte( (byte)holeCards[i][j]);
				}
			}
		}
		catch(IOException e){}
	}
}
