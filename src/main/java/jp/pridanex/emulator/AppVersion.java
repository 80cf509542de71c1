/*
 * Parses version strings such as v1.2.3-rc.2 into numeric parts and orders them. parse checks the
 * text and returns null for anything it rejects. The constructor derives a channel rank and a
 * normalized string. compareVersions orders by major, minor, patch, channel rank, channel number
 * and fix number, in that order.
 */
package jp.pridanex.emulator;

import runtime.StringUtils;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppVersion implements Comparable {
    public static final Pattern VERSION_PATTERN =
            Pattern.compile("(?i)^v?(\\d+)\\.(\\d+)\\.(\\d+)(.*?)(?:\\+[0-9a-z.-]+)?$");
    public final int major;
    public final int minor;
    public final int patch;
    public final String channel;
    public final int channelNumber;
    public final String fixType;
    public final int fixNumber;
    public final int channelIndex;
    /**
     * Built in lower case from the parsed parts, so V1.2.3-RC2 and 1.2.3-rc.2 give the same parts
     * and therefore the same normalized text.
     */
    public final String normalized;

    public AppVersion(int major, int minor, int patch, String channel, int channelNumber,
                      String fixType, int fixNumber, String commit) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.channel = channel;
        this.channelNumber = channelNumber;
        this.fixType = fixType;
        this.fixNumber = fixNumber;
        // Channel rank for ordering: alpha < preview < rc < public.
        channelIndex = Arrays.asList("alpha", "preview", "rc", "public").indexOf(channel);
        // A public release with no fix gets no suffix at all, and a public release with a fix
        // leaves out the channel number.
        String prerelease = channel.equals("public") && fixType.equals("none") ? ""
                : "-" + channel + (channel.equals("public") ? ""
                : StringUtils.separatorFor(channelNumber, ".")) + (fixType.equals("none") ? ""
                : "." + fixType + "." + fixNumber);
        normalized = major + "." + minor + "." + patch + prerelease +
                (commit.isEmpty() ? "" : "-" + commit.toLowerCase(Locale.ROOT));
    }

    public static AppVersion parse(String version) {
        // Over-long input is refused before any regex work; the length is checked before trimming.
        if (version == null || version.length() > 160)
            return null;
        Matcher m = VERSION_PATTERN.matcher(version.trim());
        if (!m.matches())
            return null;
        try {
            int major = Integer.parseInt(m.group(1));
            int minor = Integer.parseInt(m.group(2));
            int patch = Integer.parseInt(m.group(3));
            String suffix = m.group(4).toLowerCase(Locale.ROOT);
            // No suffix: a public release.
            if (suffix.isEmpty())
                return new AppVersion(major, minor, patch, "public", 0, "none", 0, "");
            // Commit builds: -rc-abc1234 gives channel rc, no number and the hash as the commit;
            // public is not accepted in this form.
            Matcher commitOnly = Pattern.compile("^-(alpha|preview|rc)-([0-9a-f]{7,40})$").matcher(suffix);
            if (commitOnly.matches())
                return new AppVersion(major, minor, patch, commitOnly.group(1), 0, "none", 0,
                        commitOnly.group(2));
            if (suffix.startsWith("-") || suffix.startsWith("."))
                suffix = suffix.substring(1);
            // Compact forms are split first, so rc2 becomes rc.2 before the split below.
            Matcher compact = Pattern.compile("^(alpha|preview|rc|public)([0-9]+)$").matcher(suffix);
            if (compact.matches())
                suffix = compact.group(1) + "." + compact.group(2);
            String[] components = suffix.split("[.-]", -1);
            String channel = components[0];
            if (!Arrays.asList("alpha", "preview", "rc", "public").contains(channel))
                return null;

            // index walks through components, and the parse succeeds only if every component is
            // consumed.
            int index = 1;
            int channelNumber = 0;
            String fixType = "none";
            int fixNumber = 0;
            // After "public" the number is a revision; after other channels it is the channel number.
            if (index < components.length && components[index].matches("0|[1-9][0-9]*")) {
                int parsedNumber = Integer.parseInt(components[index]);
                index++;
                if (channel.equals("public")) {
                    fixType = "revision";
                    fixNumber = parsedNumber;
                } else {
                    channelNumber = parsedNumber;
                }
            }
            // A second fix is refused: 1.2.3-public.2.hotfix.1 fails because the revision has
            // already set fixType.
            if (index < components.length) {
                if (!fixType.equals("none"))
                    return null;
                fixType = components[index++];
                if (!Arrays.asList("hotfix", "revision", "repack").contains(fixType) ||
                        index >= components.length || !components[index].matches("[1-9][0-9]*"))
                    return null;
                fixNumber = Integer.parseInt(components[index++]);
            }
            // Leftover parts or a zero fix number are rejected; for example 1.2.3-public.0 gives a
            // revision numbered 0 and returns null.
            if (index != components.length || (!fixType.equals("none") && fixNumber == 0))
                return null;
            return new AppVersion(major, minor, patch, channel, channelNumber, fixType, fixNumber, "");
        } catch (NumberFormatException e) {
            // Reached when a number overflows int, such as a 12-digit major.
            return null;
        }
    }

    /**
     * fixType and the commit take no part, so 1.2.3-alpha.hotfix.1 and 1.2.3-alpha.repack.1
     * compare equal.
     */
    public final int compareVersions(AppVersion other) {
        int[] left = new int[] {
                major,
                minor,
                patch,
                channelIndex,
                channelNumber,
                fixNumber
        };
        int[] right = new int[] {
                other.major,
                other.minor,
                other.patch,
                other.channelIndex,
                other.channelNumber,
                other.fixNumber
        };
        for (int i = 0; i < left.length; i++) {
            if (left[i] != right[i])
                return Integer.compare(left[i], right[i]);
        }
        return 0;
    }

    @Override
    public final int compareTo(Object other) {
        AppVersion version = (AppVersion) other;
        return compareVersions(version);
    }
}
