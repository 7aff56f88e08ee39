/*
 * Checked error raised when an ensemble would be replaced during playback.
 */
package Weldedex.Common.Compute;

public class IsPlayingException extends GenericException {
	public IsPlayingException(String message) {
		super(message);
	}

}
