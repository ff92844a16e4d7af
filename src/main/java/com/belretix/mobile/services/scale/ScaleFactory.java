/*
 * Maps the stored scale-type code to the Scale subclass that parses that model's output. ScaleType
 * holds each code with a display name; fromValue looks up a code, and getScale creates a new Scale
 * for it. NONE produces no scale object.
 */
package com.belretix.mobile.services.scale;

public class ScaleFactory {

    /**
     * Each constant pairs a code string, which toString returns, with a display name, which
     * getName returns.
     */
    public enum ScaleType {

        NONE("0", "None"),
        VULCAN_C16("1", "Vulcan"),
        LOADMAN_LM200("2", "LoadMan"),
        DIGILOAD("3", "DigiLoad"),
        AIR_WEIGH("4", "AirWeigh"),
        DIGISENSE("5", "DigiSense (Alibi printout)"),
        METIRON("6", "DigiSense (Metiron printout)");

        private final String name;
        private final String value;

        public String getName() {
            return this.name;
        }

        public static ScaleType fromValue(String value) {
            // A null or the literal text "null" counts as no scale rather than an error.
            if (value == null || value.equals("null"))
                return NONE;
            for (ScaleType scaleType : ScaleType.values())
                if (value.equalsIgnoreCase(scaleType.value))
                    return scaleType;
            // Any other code not in the table, such as "9", throws instead of falling back to
            // NONE.
            throw new IllegalArgumentException("No ScaleType with value " + value + " found");
        }

        ScaleType(String value, String name) {
            this.value = value;
            this.name = name;
        }


        @Override
        public String toString() {
            return this.value;
        }
    }
    /**
     * Returns a new instance on each call, so "2" leads through fromValue to LOADMAN_LM200 and a
     * new LoadManScale; NONE leaves the result null.
     */
    public static Scale getScale(String type) {
        Scale scale = null;
        switch (ScaleType.fromValue(type)) {
            case LOADMAN_LM200:
                scale = new LoadManScale();
                break;
            case VULCAN_C16:
                scale = new VulcanC16Scale();
                break;
            case AIR_WEIGH:
                scale = new AirWeighScale();
                break;
            case DIGILOAD:
                scale = new DigiloadScale();
                break;
            case DIGISENSE:
                scale = new DigiSenseAlibiPrintoutScale();
                break;
            case METIRON:
                scale = new DigiSenseMetironScale();
                break;
            case NONE:
                break;
        }
        return scale;
    }
}
