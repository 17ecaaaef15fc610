import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The name entry for a new top score, opened by GameCanvas.finishRound. On OK the name and the
 * total go into the spare last row of the table, the table is sorted and saved, and the display
 * returns to the menu canvas on its Top Score screen, opened as the menu's Top Score entry opens
 * it.
 */
final class ScoreScreen extends TextBox implements CommandListener {
    private WeaponsOfMassConstruction_N320_240 game;

    ScoreScreen(WeaponsOfMassConstruction_N320_240 game) {
        super("Top Score " + game.gameCanvas.totalScore + ": your name", "", 10, TextField.ANY);
        this.game = game;
        this.addCommand(new Command("OK", Command.OK, 1));
        this.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        ScoreTable.names[ScoreTable.scores.length - 1] = this.getString();
        ScoreTable.scores[ScoreTable.scores.length - 1] = this.game.gameCanvas.totalScore;
        ScoreTable.sort(ScoreTable.names, ScoreTable.scores);
        ScoreTable.save();
        this.game.gameCanvas2.scrollOffset = 0;
        this.game.gameCanvas2.animFrame = 0;
        this.game.gameCanvas2.state = "topscore";
        this.game.display.setCurrent(this.game.gameCanvas2);
    }
}
