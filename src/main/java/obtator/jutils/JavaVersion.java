package obtator.jutils;

import java.util.ArrayList;
import java.util.List;

/**
 * A Java version such as "17.0.9" or "1.8.0_362", compared number by number (missing numbers
 * count as 0, so an empty version is met by every JVM).
 */
public class JavaVersion {
    private final String text;
    private final int[] numbers;

    public JavaVersion(String version) {
        this.text = version == null ? "" : version.trim();
        List<Integer> parts = new ArrayList<>();
        for (String part : this.text.split("[^0-9]+")) {
            if (!part.isEmpty()) {
                try {
                    parts.add(Integer.valueOf(part));
                } catch (NumberFormatException ex) {
                    parts.add(Integer.MAX_VALUE);
                }
            }
        }
        this.numbers = parts.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * The version of the running JVM.
     */
    public static JavaVersion current() {
        return new JavaVersion(System.getProperty("java.version"));
    }

    public boolean isAtLeast(JavaVersion other) {
        int n = Math.max(this.numbers.length, other.numbers.length);
        for (int i = 0; i < n; i++) {
            int a = i < this.numbers.length ? this.numbers[i] : 0;
            int b = i < other.numbers.length ? other.numbers[i] : 0;
            if (a != b) {
                return a > b;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
