package unigo.utility;

/**
 * Base of the notice helpers.
 */
public class HttpRun {
}
