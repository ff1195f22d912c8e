package org.cyrovik;

import static org.cyrovik.Host.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.util.Date;

import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import device.Camera;
import vsp.ApiServer;

public class Voice2MobilesTest {

	static ApiServer api;
	static String apiUrl;

	@BeforeClass
	public static void startApi() throws Exception {
		api = new ApiServer(0, new File("target/test-messages"));
		apiUrl = "http://127.0.0.1:" + api.getPort() + "/api.php";
	}

	@AfterClass
	public static void stopApi() {
		api.stop();
	}

	@Before
	public void clearApi() {
		api.messages.clear();
	}

	@Test
	public void configurationIsAskedForSavedAndLoadedAtTheNextStart() throws Exception {
		Voice2Mobiles midlet = start(apiUrl, true);
		waitFor("Configuration", () -> current() != null && "Configuration".equals(current().getTitle()));
		midlet.configUsername.setString("bob");
		midlet.configPassword.setString("pw");
		midlet.configSourcePhoneNumber.setString("0700999888");
		press("Save");
		waitForAlert("Configuration saved");
		waitForCurrent(midlet.formSetDestination);

		midlet = start(apiUrl, false);
		waitForCurrent(midlet.formSetDestination);
		assertEquals("Send2Mobiles", midlet.formSetDestination.getTitle());
		assertEquals("bob", midlet.configUsername.getString());
		assertEquals("pw", midlet.configPassword.getString());
		assertEquals("0700999888", midlet.configSourcePhoneNumber.getString());
	}

	@Test
	public void nextToFieldAppearsOnceTheOneBeforeHoldsMoreThanFiveCharacters() throws Exception {
		Voice2Mobiles midlet = startConfigured(apiUrl);
		midlet.destinationPhoneNumber1.setString("07112");
		midlet.itemStateChanged(midlet.destinationPhoneNumber1);
		assertEquals(1, midlet.formSetDestination.size());
		midlet.destinationPhoneNumber1.setString("071122");
		midlet.itemStateChanged(midlet.destinationPhoneNumber1);
		assertEquals(2, midlet.formSetDestination.size());
		assertSame(midlet.destinationPhoneNumber2, midlet.formSetDestination.get(1));
	}

	@Test
	public void aboutShowsTheAboutForm() throws Exception {
		startConfigured(apiUrl);
		press("About");
		waitFor("About...", () -> "About...".equals(current().getTitle()));
		assertTrue(text((Form) current()).contains("Send2Mobiles for Nokia"));
	}

	@Test
	public void textMessageIsSentToTheNumbersAndTheFieldsAreCleared() throws Exception {
		Voice2Mobiles midlet = startConfigured(apiUrl);
		midlet.destinationPhoneNumber1.setString("0711222333");
		midlet.destinationPhoneNumber2.setString("0744555666");
		press("Text Message");
		waitForCurrent(midlet.textMessage);
		midlet.textMessage.setString("Hello + / = there");
		press("Send Message");
		waitFor("the message", () -> api.messages.size() == 1);
		ApiServer.Message m = api.messages.get(0);
		assertEquals("txt", m.audioFormat);
		assertEquals("Hello + / = there", new String(m.content, "UTF-8"));
		assertEquals(midlet.configUsername.getString(), m.username);
		assertEquals(midlet.configSourcePhoneNumber.getString(), m.source);
		assertEquals("[0711222333, 0744555666]", m.numbers.toString());
		assertEquals(0, m.scheduleTimestamp);
		waitFor("the fields cleared", () -> midlet.destinationPhoneNumber1.getString().isEmpty());
		assertEquals("", midlet.destinationPhoneNumber2.getString());
		assertEquals("", midlet.textMessage.getString());
	}

	@Test
	public void tooShortANumberOrAnEmptyTextGivesItsAlertAndSendsNothing() throws Exception {
		Voice2Mobiles midlet = startConfigured(apiUrl);
		midlet.destinationPhoneNumber1.setString("071122");
		press("Text Message");
		waitForAlert("You must set the destination mobile number before compose the text message");
		press("Voice Message");
		waitForAlert("You must set the destination mobile number before recording the voice message");
		press("Video Message");
		waitForAlert("You must set the destination mobile number before recording the video message");

		midlet.destinationPhoneNumber1.setString("0711222333");
		press("Text Message");
		waitForCurrent(midlet.textMessage);
		press("Send Message");
		waitForAlert("You must set the destination number and compose the message before to send it");
		Thread.sleep(300);
		assertTrue(api.messages.isEmpty());
	}

	@Test
	public void messageStatusShowsTheStatusOfTheSentMessages() throws Exception {
		Voice2Mobiles midlet = startConfigured(apiUrl);
		sendText(midlet, "Hi");
		waitFor("the message", () -> api.messages.size() == 1);
		waitForCurrent(midlet.formSetDestination);
		press("Message Status");
		waitForCurrent(midlet.formMessageStatus);
		int id = api.messages.get(0).id;
		assertTrue(text(midlet.formMessageStatus), text(midlet.formMessageStatus).contains("Message " + id + ": txt to 0711222333, 2 bytes, Sent"));
	}

	@Test
	public void unreachableApiGivesTheErrorAlert() throws Exception {
		// takes the connection and never answers; closing it resets the connection
		ServerSocket silent = new ServerSocket(0);
		int port = silent.getLocalPort();
		Voice2Mobiles midlet = startConfigured("http://127.0.0.1:" + port + "/api.php");
		sendText(midlet, "Hi");
		waitForAlert("Send Message");
		silent.close();
		waitForAlert("Error sending message");
		press("OK");
		silent = new ServerSocket(port);
		press("Message Status");
		waitForAlert("Get message status");
		silent.close();
		waitForAlert("Error getting message status");
	}

	@Test
	public void voiceMessageIsRecordedAsWavRecordedAgainAndSent() throws Exception {
		Voice2Mobiles midlet = startConfigured(apiUrl);
		midlet.destinationPhoneNumber1.setString("0711222333");
		press("Voice Message");
		record(midlet);
		assertTrue(text(midlet.formRecordVoice).endsWith("Voice message recorded.\n"));
		assertEquals("RIFF", new String(midlet.audioMessageData, 0, 4, "US-ASCII"));
		assertEquals("WAVE", new String(midlet.audioMessageData, 8, 4, "US-ASCII"));
		int samples = (midlet.audioMessageData.length - 44) / 2;
		assertTrue("about 1 s at 8 kHz: " + samples, samples >= 8000 && samples < 16000);

		press("Delete Message");
		waitFor("a new recording", () -> text(midlet.formRecordVoice).startsWith("Maximum voice message duration"));
		record(midlet);
		byte[] recorded = midlet.audioMessageData;
		press("Send Message");
		waitFor("the message", () -> api.messages.size() == 1);
		assertEquals("wav", api.messages.get(0).audioFormat);
		assertArrayEquals(recorded, api.messages.get(0).content);
	}

	@Test
	public void scheduledMessageNeedsTenMinutesAndArrivesWithItsTime() throws Exception {
		Voice2Mobiles midlet = startConfigured(apiUrl);
		midlet.destinationPhoneNumber1.setString("0711222333");
		press("Voice Message");
		record(midlet);
		press("Schedule Message");
		waitFor("the schedule form", () -> "Schedule Message".equals(current().getTitle()));
		midlet.scheduleDatetime.setDate(new Date(System.currentTimeMillis() + 9 * 60000));
		press("Send Message");
		waitForAlert("You set an invalid schedule date and time");
		Thread.sleep(300);
		assertTrue(api.messages.isEmpty());
		press("OK");

		long at = (System.currentTimeMillis() / 60000 + 60) * 60000;
		midlet.scheduleDatetime.setDate(new Date(at));
		press("Send Message");
		waitFor("the message", () -> api.messages.size() == 1);
		assertEquals(at / 1000, api.messages.get(0).scheduleTimestamp);
		waitFor("Queued", () -> text(midlet.formRecordVoice).contains("Message Queued Succesfully"));
	}

	@Test
	public void videoMessageIsRecordedAndSent() throws Exception {
		Voice2Mobiles midlet = startConfigured(apiUrl);
		midlet.destinationPhoneNumber1.setString("0711222333");
		press("Video Message");
		waitFor("the video recorder", () -> current() instanceof VideoRecorder);
		press("Start Recording");
		press("Back"); // leaving while recording gives the camera back
		waitForCurrent(midlet.formSetDestination);

		press("Video Message");
		waitFor("the video recorder", () -> current() instanceof VideoRecorder);
		press("Start Recording");
		press("Start Recording"); // starting again gives the first capture's camera back
		Thread.sleep(500);
		press("Stop Recording");
		press("Send Message");
		waitFor("the message", () -> api.messages.size() == 1);
		assertEquals("3gp", api.messages.get(0).audioFormat);
		assertTrue(api.messages.get(0).content.length > 0);
		assertArrayEquals(midlet.audioMessageData, api.messages.get(0).content);

		waitForCurrent(midlet.formSetDestination);
		midlet.destinationPhoneNumber1.setString("0711222333");
		press("Video Message");
		waitFor("the video recorder", () -> current() instanceof VideoRecorder);
		press("Start Recording");
		Thread.sleep(200);
		press("Play Video"); // while recording: the recording is kept and played
		press("Start Recording");
		Thread.sleep(200);
		press("Send Message"); // while recording: the recording is sent
		waitFor("the second message", () -> api.messages.size() == 2);
		assertTrue(api.messages.get(1).content.length > 0);
		new Camera().close(); // the camera was given back
	}

	@Test
	public void videoRecordingThatCannotStartGivesTheErrorAlert() throws Exception {
		Voice2Mobiles midlet = startConfigured(apiUrl);
		midlet.destinationPhoneNumber1.setString("0711222333");
		Camera inUse = new Camera();
		try {
			press("Video Message");
			waitFor("the video recorder", () -> current() instanceof VideoRecorder);
			press("Start Recording");
			waitForAlert("Error recording video message");
		} finally {
			inUse.close();
		}
	}

	@Test
	public void base64EncodesEachPaddingCase() {
		assertEquals("TWFu", Base64.encode("Man".getBytes()));
		assertEquals("TWE=", Base64.encode("Ma".getBytes()));
		assertEquals("TQ==", Base64.encode("M".getBytes()));
		assertEquals("+/8=", Base64.encode(new byte[] { (byte) 0xfb, (byte) 0xff }));
	}

	/** Types a number and sends a text to it. */
	private static void sendText(Voice2Mobiles midlet, String text) throws Exception {
		midlet.destinationPhoneNumber1.setString("0711222333");
		press("Text Message");
		midlet.textMessage.setString(text);
		press("Send Message");
	}

	/** Waits past the 5 s notice, records about a second and stops. */
	private static void record(Voice2Mobiles midlet) throws Exception {
		command("Stop Recording");
		Thread.sleep(1000);
		press("Stop Recording");
		waitFor("the recording", () -> text(midlet.formRecordVoice).contains("Voice message recorded."));
	}
}
