package se.melterel.reach;

/**
 * Type of volume/stream.
 */
public interface VolumeType {
	/**
	 * Same numbering as Android's AudioManager stream constants, 0 through 5.
	 */
	int VOICE_CALL = 0;
	int SYSTEM = 1;
	int RING = 2;
	int MUSIC = 3;
	int ALARM = 4;
	int NOTIFICATION = 5;
}
