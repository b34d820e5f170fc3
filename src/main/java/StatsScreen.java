/*
 * Builds a form titled Help that shows a fixed block of gameplay instructions, with a single back
 * command whose events go to the midlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class StatsScreen extends Form
{
    /**
     * Covers the table options (2, 5 or 10 players, skill and speed), seating with keys 0-9, the
     * starting stake per skill level and the action keys 1 to 3. It also covers the side menu,
     * saving a session before leaving, scoring as finishing minus starting chips, camera panning
     * and the promotion entry.
     */
    private final String text =
"Texas Hold'em Limit Game Play\n"+
"Selecting Play in the main menu takes you to the Table Options page. Here you can decide how many players you want at the table, 2, 5 or 10.\n"+
"\n"+
"Your opponents' Skill level can be varied between Easy, Medium or Hard and the speed of the game either Fast or Slow. We recommend at least Medium skill level for a real feel of opponent strategy. Use the joystick to toggle between the settings and press Start when you are ready.\n"+
"\n"+
"You will now see the poker table. Select a seat at the table with the keys 0-9 on your phone. You will be given 40, 200 or 1000 dollars to play with depending on your Skill choice. You will be dealt in shortly after you are seated.\n"+
"\n"+
"During play, the 1, 2 and 3 keys are used for actions such as fold, check, and bet, or fold, call and raise. It is also possible to select an action in advance using the same keys.\n"+
"\n"+
"Move the joystick up or down to toggle between the choices in the side menu while playing. These allow you to;\n"+
"Change the image you see when playing from 3D to 2D or text;\n"+
"Turn on/off the sound;\n"+
"Leave the game or;\n"+
"Save the current session for later.\n"+
"Press the centre of the joystick to make your selection.\n"+
"\n"+
"To save a session, simply scroll in the right menu to the Save button and press the centre of the joystick. Do this before leaving the table.\n"+
"\n"+
"Throughout the game various opponents will join the table. Just like in a real ring game the opponents will join with different amounts in their chip stack and just like the real game you must collect as many of their chips as possible to increase your bankroll. There's no limit to the amount you can win or lose, just like in the real game.\n"+
"\n"+
"Top Result\n"+
"Your top scores can be viewed by clicking on the Top Result tab in the main menu. The score is calculated as the difference between your starting chip count and your finishing chip count, so at least a positive score would result in some nice winnings if it were a real game!\n"+"\n"+
"In \"normal\" mode the game camera automatically pans to follow the action. You can also manually scroll the screen by moving the joystick sideways.\n"+
"\n"+
"Promotion\n"+
"If you click on this link you'll see a promotion that you can take advantage of (if over 18 years) by going to the website.";

	/**
	 * The midlet is passed as the command listener, so it must implement CommandListener and
	 * receives cmdBack when pressed; the form adds no other commands.
	 */
	public StatsScreen(MobileHoldem midlet, Command cmdBack )
    {
        super("Help");
        // A StringItem with a null label shows the whole text as one item with no label.
        this.append( new StringItem(null, text));
        this.addCommand( cmdBack);
        this.setCommandListener(midlet);
    }
}
