package tv.privara.frontstagesdk.util;

/**
 * Mutable number holders. They serve as reusable fields and as log arguments that print their
 * value without boxing a new object each time.
 */
public final class MutIntegral {

    public static final class Long {
        public long value;

        public Long() {
        }

        public Long(long value) {
            this.value = value;
        }

        public Long set(long value) {
            this.value = value;
            return this;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static final class Float {
        public float value;

        public Float set(float value) {
            this.value = value;
            return this;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    private MutIntegral() {}
}
