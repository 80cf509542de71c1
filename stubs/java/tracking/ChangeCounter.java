/* Stands in for ProfileInstaller.DiagnosticsCallback under a renamed package: told the result of
 * a profile install and of diagnostics. */
package tracking;

import java.io.Serializable;

public interface ChangeCounter {
    void onResult(int code, Serializable data);

    void onDiagnostic();
}
