/* Stands in for a renamed Compose modifier-node marker interface (no members). */
package nodes;

public interface BackupEntry {
}
