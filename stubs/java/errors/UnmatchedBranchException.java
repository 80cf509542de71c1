/* Stands in for kotlin.NoWhenBranchMatchedException under a named type. */
package errors;

public final class UnmatchedBranchException extends RuntimeException {
    public UnmatchedBranchException() {
    }
}
