/*
 * Plays looping music from three MIDI tracks stored back to back in the resource /bin/music.bin.
 * Constructing a MusicPlayer loads every track once into the shared static players array, reading
 * them in sequence from one stream and cutting each at the offsets table. play starts a track by
 * index and, if its slot is still null, reloads just that track by skipping to its offset. players
 * is only filled by the constructor, so play and stopAll rely on one having been created.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {

	private static String getMimeType(String strFileName)
	{
		 // Matches by ending only, so a bare "mid" works; any unknown suffix yields an empty
		 // string.
		 if (strFileName.endsWith("amr"))
		 {
			 return "audio/amr";
		 }
		 else if (strFileName.endsWith("mid"))
		 {
			 return "audio/midi";
		 }
		 else if (strFileName.endsWith("wav"))
		 {
			 return "audio/x-wav";
		 }
		 else if (strFileName.endsWith("aac"))
		 {
			 return "audio/3gp";
		 }
		 return "";
	}
	
	/**
	 * One Player per track, indexed by track number and shared by all instances.
	 */
	private static Player[] players;
	
	// byte offsets of each track inside /bin/music.bin
	private static int[] offset = new int[] { 0, 11878, 30527, 43025 };
	/**
	 * offset has one more entry than tracks because track n ends at offset[n+1]; track 1 spans
	 * 11878 to 30527, so 18649 bytes.
	 */
	private static String[] type = new String[] { "mid", "mid", "mid" };

	public static int current_track;
	
	private static Player loadPlayer(final int n) {
		Player player = null;
		InputStream resourceAsStream;
		if ((resourceAsStream = "".getClass().getResourceAsStream("/bin/music.bin")) == null) {
			System.out.println("Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i c\u00e1c t\u1eadp tin nh\u1ea1c nh\u1eadp v\u00e0o!");
			return null;
		}
		try {
			// A fresh stream starts at byte 0, so it is skipped to the track start; readFully then
			// needs exactly the track length, and a short read lands in the outer catch and
			// returns null.
			resourceAsStream.skip(offset[n]);
			final byte[] data = new byte[offset[n + 1] - offset[n]];
			new DataInputStream(resourceAsStream).readFully(data);
			resourceAsStream.close();
			final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			try {
				(player = Manager.createPlayer(new DataInputStream(byteArrayInputStream), getMimeType(type[n]))).realize();
				player.prefetch();
			}
			catch (MediaException ex) {
				ex.printStackTrace();
				System.out.println("Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i ch\u1ebf \u0111\u1ed9 kh\u1edfi t\u1ea1o nh\u1ea1c!");
			}
			catch (IOException ex2) {
				ex2.printStackTrace();
				System.out.println("Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i ch\u1ebf \u0111\u1ed9 kh\u1edfi t\u1ea1o nh\u1ea1c!");
			}
			return player;
		}
		catch (IOException ex3) {
			System.out.println("Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i qu\u00e1 tr\u00ecnh \u0111\u1ecdc c\u00e1c t\u1eadp tin nh\u1ea1c!");
			return null;
		}
	}
	private static Player[] loadPlayers() {
		InputStream resourceAsStream;
		if ((resourceAsStream = "".getClass().getResourceAsStream("/bin/music.bin")) == null) {
			System.out.println("Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i c\u00e1c t\u1eadp tin nh\u1ea1c nh\u1eadp v\u00e0o!");
			return null;
		}
		try {
			final Player[] array = new Player[3];
			// No skip is needed because offset[0] is 0 and tracks are contiguous, so each
			// readFully continues where the last ended; a player whose setup threw keeps whatever
			// was assigned, and a null slot is later filled by loadPlayer.
			for (int i = 0; i < 3; ++i) {
				final byte[] data = new byte[offset[i + 1] - offset[i]];
				new DataInputStream(resourceAsStream).readFully(data);
				final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
				try {
					(array[i] = Manager.createPlayer(new DataInputStream(byteArrayInputStream), getMimeType(type[i]))).realize();
					array[i].prefetch();
				}
				catch (MediaException ex) {
					ex.printStackTrace();
					System.out.println("Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i ch\u1ebf \u0111\u1ed9 kh\u1edfi t\u1ea1o nh\u1ea1c!");
				}
				catch (IOException ex2) {
					ex2.printStackTrace();
					System.out.println("Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i ch\u1ebf \u0111\u1ed9 kh\u1edfi t\u1ea1o nh\u1ea1c!");
				}
			}
			resourceAsStream.close();
			return array;
		}
		catch (IOException ex3) {
			System.out.println("Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i qu\u00e1 tr\u00ecnh \u0111\u1ecdc c\u00e1c t\u1eadp tin nh\u1ea1c!");
			return null;
		}
	}
	
	public MusicPlayer() {
		// Only the first construction loads; later instances reuse the static array.
		if (players == null) {
			players = loadPlayers();
		}
	}
	
	public static void playCurrent() {
		play(current_track);
	}
	
	public static void play(final int n) {
		// Recorded before the musicOn check so playCurrent can start this track once music is
		// turned on.
		current_track = n;
		if (!Game2.musicOn) {
			return;
		}
		if (players[n] == null) {
			players[n] = loadPlayer(n);
		}
		try {
			// 400 = Player.STARTED
			if (players[n].getState() != 400) {
				// A loop count of -1 repeats without end; skipping a started player keeps repeat
				// calls from restarting the track.
				players[n].setLoopCount(-1);
				players[n].start();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void stopAll() {
		for (int i = 0; i < players.length; ++i) {
			// Each stop has its own try, so one failing player does not keep the rest from being
			// stopped.
			try {
				players[i].stop();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
