package org.cyrovik;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet in MicroEmulator's Headless host, with a file record store under user.home,
 * and works it through its own screens and commands as a user does.
 */
class Host {

	/** Starts the MIDlet with its VSP-URL setting; an empty record store first if asked. */
	static Voice2Mobiles start(String vspUrl, boolean emptyRecordStore) throws Exception {
		if (emptyRecordStore) delete(new File(System.getProperty("user.home"), ".microemulator"));
		File jad = new File("target/test.jad");
		FileWriter writer = new FileWriter(jad);
		writer.write("MIDlet-Name: Voice2Mobiles\nVSP-URL: " + vspUrl + "\n");
		writer.close();
		Object before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "--propertiesjad", jad.getPath(),
				"org.cyrovik.Voice2Mobiles" });
		waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof Voice2Mobiles && MIDletBridge.getCurrentMIDlet() != before);
		return (Voice2Mobiles) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the MIDlet with an account, saving one through the "Configuration" form when there is none. */
	static Voice2Mobiles startConfigured(String vspUrl) throws Exception {
		Voice2Mobiles midlet = start(vspUrl, false);
		if (midlet.configUsername.getString().length() == 0) {
			midlet.configUsername.setString("alice");
			midlet.configPassword.setString("secret");
			midlet.configSourcePhoneNumber.setString("0700111222");
			press("Save");
		}
		waitForCurrent(midlet.formSetDestination);
		return midlet;
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Waits for the current screen to have the command of that label. */
	static Command command(String label) throws Exception {
		Command[] found = new Command[1];
		waitFor("a \"" + label + "\" command", () -> {
			if (display().getCurrentUI() == null) return false;
			Vector commands = display().getCurrentUI().getCommandsUI();
			for (int i = 0; i < commands.size(); i++) {
				Command c = ((CommandUI) commands.elementAt(i)).getCommand();
				if (c.getLabel().equals(label)) found[0] = c;
			}
			return found[0] != null;
		});
		return found[0];
	}

	static void press(String label) throws Exception {
		Command command = command(label);
		display().commandAction(command, current());
	}

	static void waitForCurrent(Displayable displayable) throws Exception {
		waitFor("the screen " + displayable, () -> current() == displayable);
	}

	/** Waits for an alert with that text to be current. */
	static void waitForAlert(String text) throws Exception {
		waitFor("the alert \"" + text + "\"", () -> current() instanceof Alert && ((Alert) current()).getString().startsWith(text));
	}

	static String text(Form form) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof StringItem) text.append(((StringItem) form.get(i)).getText());
		}
		return text.toString();
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.call()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) for (int i = 0; i < files.length; i++) delete(files[i]);
		file.delete();
	}
}
