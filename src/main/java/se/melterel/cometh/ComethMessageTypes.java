package se.melterel.cometh;

/**
 * Subset of Cometh message types related to control of service.
 */
public interface ComethMessageTypes {
    /**
     * Full strings identify the message, so changing a value changes which service-control
     * messages match.
     */
    String START_SERVICE = "se.melterel.cometh.START_SERVICE";
    String STOP_SERVICE = "se.melterel.cometh.STOP_SERVICE";
}
