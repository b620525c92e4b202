// Stand-in for the player library: the (unchecked) error a player reports.
package errors;

public class PlayerException extends RuntimeException {
    public PlayerException(String message, Throwable cause) {
        super(message, cause);
    }
}
