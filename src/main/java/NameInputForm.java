/*
 * Form that collects a name and, on any command, stores the result in enteredName, empties itself
 * and puts the race canvas back on screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NameInputForm extends Form implements CommandListener {
	private TextField nameField;
	private Command okCommand;
	private Command cancelCommand;
	public String enteredName;
	public int status = 0;
	
	public NameInputForm() {
		super(GameConfig.strings.getString(2));
		this.okCommand = null;
		this.cancelCommand = null;
		this.status = 0;
	}

	/**
	 * Only okCommand with a non-blank entry sets enteredName; every other command leaves it null.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.okCommand) {
			String name = this.nameField.getString().trim();
			if (name.length() > 0) {
				// Blankness is tested on the trimmed text but the untrimmed text is stored, so "
				// ab " keeps its spaces.
				this.enteredName = this.nameField.getString();
			} else {
				this.enteredName = null;
			}
		} else {
			this.enteredName = null;
		}
		this.nameField = null;
		this.removeCommand(this.okCommand);
		this.removeCommand(this.cancelCommand);
		this.cancelCommand = null;
		this.okCommand = null;
		this.deleteAll();
		GameConfig.raceCanvas.clearKeys();
		// setCurrent is skipped when the race canvas is already shown.
		if (Display.getDisplay(GameConfig.midlet).getCurrent() != GameConfig.raceCanvas) {
            Display.getDisplay(GameConfig.midlet).setCurrent(GameConfig.raceCanvas);
        }
        status = 0;
	}
}
