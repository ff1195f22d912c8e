/*
 * Captures live camera video into an in-memory buffer, plays that buffer back on this canvas, and
 * hands it to Voice2Mobiles for sending. Menu commands drive everything through commandAction, and
 * every branch calls stop() first, so only one Player is held at a time. stop() finalizes a
 * capture: while the recording flag is set, it commits the RecordControl and copies the stream
 * into videoMessageData, which playback and sending later read.
 */
package org.cyrovik;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

public class VideoRecorder extends Canvas implements PlayerListener, CommandListener {
    private Voice2Mobiles v2m=null;

    // Menu entries that control this canvas.
    private Command       start=new Command("Start Recording", Command.OK, 0);
    private Command       stop =new Command("Stop Recording",  Command.OK, 1);
    private Command       back =new Command("Back",             Command.BACK, 0);
    private Command       play =new Command("Play Video", Command.OK, 2);
    private Command       send =new Command("Send Message", Command.OK, 3);

    // The Player used for capturing or playing video.
    private Player        player=null;

    // The VideoControl.
    private VideoControl  control=null;

    // The RecordControl.
    private RecordControl record=null;

    // Record status.
    private boolean       recording=false;

    // Byte array output stream used to store the recorded video data.
    private ByteArrayOutputStream output=null;

    // Video buffer.
    private byte[] videoMessageData=null;

    /**
     * Every command is added up front, and this canvas handles them itself.
     */
    public VideoRecorder(Voice2Mobiles v2m) {
	this.v2m=v2m;

        addCommand(send);
        addCommand(play);
        addCommand(start);
        addCommand(stop);
        addCommand(back);
        setCommandListener(this);
    }

    public void commandAction(Command c,Displayable s) {
        if (c==start) {
            // Any capture still running is finalized here, while the flag is still true. Setting
            // it only afterwards makes the next stop() commit the new recording.
            stop();
	    recording=true;
            startRecording();
        }
        else if (c==stop) {
            stop();
	    // Cleared only after stop(), so the stop() above still copies the capture into
	    // videoMessageData.
	    recording=false;
        }
        else if (c==play) {
            stop();
	    recording=false;
	    // Clears the screen to black, because playback uses a fixed-size area smaller than most
	    // screens.
	    repaint();
            startPlaying();
	}
	else if (c==send) {
            stop();
	    // Sends the most recently finalized capture, which is null if nothing has been recorded
	    // yet.
	    v2m.doSendVideoMessage(videoMessageData);
	}
        else if (c==back) {
            stop();
	    v2m.doSetDestination();
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0,0,0);
        g.fillRect(0,0,getWidth(),getHeight());
    }

    public void startRecording() {
        try {
            // Create a Player that captures live video.
            player=Manager.createPlayer("capture://video");
            player.addPlayerListener(this);
            player.realize();

            // Get the RecordControl for recording the video.
            record=(RecordControl)player.getControl("RecordControl");
            // Caps the recorded data at 300000 bytes.
            record.setRecordSizeLimit(300000);

            // Set the output stream where the media data will be recorded.
            output=new ByteArrayOutputStream();
            // Recorded bytes accumulate in memory, and stop() reads them back out of this stream.
            record.setRecordStream(output);

            // Get the VideoControl to show the video.
            control=(VideoControl)player.getControl("VideoControl");
            if (control!=null) {
                // The camera preview is drawn directly over this canvas and fills the whole
                // screen.
                control.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,this);
                control.setDisplaySize(getWidth(),getHeight());
                control.setVisible(true);
            }

            // Now start the player.
            player.start();

            // Start the recording.
            record.startRecord();
        }
        catch (Exception e) {
            // Clearing the flag first stops stop() from committing a recording that never started.
            recording=false;
            stop();
            v2m.showAlert("Error recording video message", AlertType.ERROR, Alert.FOREVER, this);
        }
    }

    public void startPlaying() {
        try {
            // Create a Player that plays the recorded video.
	    ByteArrayInputStream bais=new ByteArrayInputStream(videoMessageData);
            // With no recording yet, videoMessageData is null, the stream constructor throws, and
            // the catch below shows the alert.
            player=Manager.createPlayer(bais,"video/3gp");
            player.addPlayerListener(this);
            player.realize();

            // Get the VideoControl to show the video.
            control=(VideoControl)player.getControl("VideoControl");
            if (control!=null) {
                control.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,this);
                control.setDisplaySize(176,144);
                // Centres on the size actually granted. For example, 176x144 on a 240x320 screen
                // gives (32,88).
                control.setDisplayLocation((getWidth()-control.getDisplayWidth())/2,(getHeight()-control.getDisplayHeight())/2);
                control.setVisible(true);
            }

            // Now start the player.
            player.start();
        }
        catch (Exception e) {
            v2m.showAlert("Error playing video message", AlertType.ERROR, Alert.FOREVER, this);
        }
    }

    public void stop() {
        if (player!=null) {
            try {
                // Stop the recording.
                if (recording) {
                    // stopRecord must come before commit, and toByteArray is taken only after
                    // commit, so the buffer holds the whole clip.
                    record.stopRecord();
                    record.commit();
                    output.close();
		    videoMessageData=output.toByteArray();
                }
                player.stop();
                player.deallocate();
                player.close();
                // Nulling the player makes later stop() calls no-ops.
                player=null;
            }
            catch (Exception e) {
                // On failure the player is only closed, and videoMessageData keeps its previous
                // value.
                player.close();
                player=null;
                v2m.showAlert("Error recording video message", AlertType.ERROR, Alert.FOREVER, this);
            }
        }
    }

    /**
     * Registered on each Player, but every event is ignored.
     */
    public void playerUpdate(Player player,String event,Object eventData) {
    }
}
