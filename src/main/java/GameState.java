/*
 * Holds a poker table's full state in public fields and moves it to and from a fixed binary
 * record. The value constructor fills the fields directly. The stream constructor reads the
 * record, and write emits it in the same field order, so the two must change together. Per-seat
 * arrays are always read and written as 10 entries and the board as 5 cards, whatever seats holds.
 * A record is 205 bytes: 30 of header, 150 of seat arrays, 5 of board and 20 of hole cards.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GameState
{
	public int level;
	public int mode;
	public int seats;
	public int humanSeat;
	public int phase;
	public int round;
	public int dealerSeat;
	public int bigBlindSeat;
	public int smallBlindSeat;
	public int focusSeat;
	public int lastActedSeat;
	public int potTotal;
	public int potLimit;
	public int totalPot;
	public int reserved;
	public int maxCommitted;

	public int[] seatCommitted;
	public int[] seatBets;
	public int[] seatStatus;
	public int[] seatPot;
	public boolean[] acted;
	public boolean[] prevToAct;
	public int[] communityCards;
	public int[][] holeCards;

	public int buyIn;

	/**
	 * Stores each array reference as given, with no copy, so later changes to a caller's array
	 * show in this state.
	 */
	public GameState(int level, int mode, int seats, int humanSeat, int phase, int round, int dealerSeat,
					 int bigBlindSeat, int smallBlindSeat, int focusSeat, int lastActedSeat, int potTotal, int potLimit,
					 int totalPot, int reserved, int maxCommitted, int[] seatCommitted, int[] seatBets, int[] seatStatus,
					 int[] seatPot, boolean[] acted, boolean[] prevToAct, int[] communityCards, int[][] holeCards)
	{
		this.level = level;
		this.mode = mode;
		this.seats = seats;
		this.humanSeat = humanSeat;
		this.phase = phase;
		this.round = round;
		this.dealerSeat = dealerSeat;
		this.bigBlindSeat = bigBlindSeat;
		this.smallBlindSeat = smallBlindSeat;
		this.focusSeat = focusSeat;
		this.lastActedSeat = lastActedSeat;
		this.potTotal = potTotal;
		this.potLimit = potLimit;
		this.totalPot = totalPot;
		this.reserved = reserved;
		this.maxCommitted = maxCommitted;
		this.seatCommitted = seatCommitted;
		this.seatBets = seatBets;
		this.seatStatus = seatStatus;
		this.seatPot = seatPot;
		this.acted = acted;
		this.prevToAct = prevToAct;
		this.communityCards = communityCards;
		this.holeCards = holeCards;
	}

	/**
	 * Reads the layout that write produces. An IOException part way stops reading and is
	 * swallowed, so the remaining fields keep their zero, false or null defaults and a caller
	 * cannot tell a short record from a full one.
	 */
	public GameState(DataInputStream stream)
	{
		try
		{
			// readByte sign-extends, so byte fields round-trip only for values from -128 to 127;
			// round and reserved likewise keep only -32768 to 32767.
			level = stream.readByte();
			mode = stream.readByte();
			seats = stream.readByte();
			humanSeat = stream.readByte();
			phase = stream.readByte();
			round = stream.readShort();
			dealerSeat = stream.readByte();
			bigBlindSeat = stream.readByte();
			smallBlindSeat = stream.readByte();
			focusSeat = stream.readByte();
			lastActedSeat = stream.readByte();
			potTotal = stream.readInt();
			potLimit = stream.readInt();
			totalPot = stream.readInt();
			reserved = stream.readShort();
			maxCommitted = stream.readInt();

			seatCommitted = new int[ 10];
			for( int i=0; i<10; ++i) seatCommitted[i] = stream.readInt();

			seatBets = new int[ 10];
			for( int i=0; i<10; ++i) seatBets[i] = stream.readInt();

			seatStatus = new int[ 10];
			for( int i=0; i<10; ++i) seatStatus[i] = stream.readByte();

			seatPot = new int[ 10];
			for( int i=0; i<10; ++i) seatPot[i] = stream.readInt();

			acted = new boolean[10];
			for( int i=0; i<10; ++i) acted[i] = stream.readBoolean();

			prevToAct = new boolean[10];
			for( int i=0; i<10; ++i) prevToAct[i] = stream.readBoolean();

			communityCards = new int[5];
			for( int i=0; i<5; ++i) communityCards[i] = stream.readByte();

			// Ten seats by two hole cards, read seat-major: seat 0 card 0, seat 0 card 1, seat 1
			// card 0, and so on.
			holeCards = new int[10][2];
			for( int i=0; i<10; ++i)
			{
				for( int j=0; j<2; ++j)
				{
					holeCards[i][j] = stream.readByte();
				}
			}
		}
		catch(IOException e){}
	}

	/**
	 * Every array must have at least 10 entries (5 for communityCards, 2 per hole-card row). A
	 * shorter one throws ArrayIndexOutOfBoundsException, which the IOException catch does not
	 * stop. Write errors themselves are swallowed silently.
	 */
	public void write(DataOutputStream stream)
	{
		try
		{
			// writeByte keeps only the low 8 bits, so a level of 300, for example, is written as
			// 44 and read back as 44.
			stream.writeByte( level);
			stream.writeByte( mode);
			stream.writeByte( seats);
			stream.writeByte( humanSeat);
			stream.writeByte( phase);
			stream.writeShort( round);
			stream.writeByte( dealerSeat);
			stream.writeByte( bigBlindSeat);
			stream.writeByte( smallBlindSeat);
			stream.writeByte( focusSeat);
			stream.writeByte( lastActedSeat);
			stream.writeInt( potTotal);
			stream.writeInt( potLimit);
			stream.writeInt( totalPot);
			stream.writeShort( reserved);
			stream.writeInt( maxCommitted);
			for( int i=0; i<10; ++i) stream.writeInt(seatCommitted[i]);
			for( int i=0; i<10; ++i) stream.writeInt(seatBets[i]);
			for( int i=0; i<10; ++i) stream.writeByte(seatStatus[i]);
			for( int i=0; i<10; ++i) stream.writeInt(seatPot[i]);
			for( int i=0; i<10; ++i) stream.writeBoolean(acted[i]);
			for( int i=0; i<10; ++i) stream.writeBoolean(prevToAct[i]);
			for( int i=0; i<5; ++i) stream.writeByte( communityCards[i]);
			for( int i=0; i<10; ++i)
			{
				for( int j=0; j<2; ++j)
				{
					stream.writeByte( holeCards[i][j]);
				}
			}
		}
		catch(IOException e){}
	}
}
