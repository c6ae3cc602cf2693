/*
 * Reads build properties of the running device once, in a static initializer, trimming each one
 * and storing null as an empty string, and offers checks against them. Each generic isCurrent
 * method compares one property with a trimmed argument, ignoring case. The brand checks look for a
 * substring in brand or manufacturer, and the device-specific checks require several properties to
 * match at once. All members are static, and the private constructor stops instances.
 */
package tv.privara.frontstagesdk.util;

import android.os.Build;
import android.text.TextUtils;

import tv.privara.frontstagesdk.TheApplication;

public class DeviceBrandHelper
{
    private static final String SONY_TV_TYPE = "sony"; 
    private static final String PHILIPS_TV_TYPE = "philips";

    public static final String PLATFORM;
    public static final String BRAND;
    public static final String BOARD;
    public static final String MODEL;
    public static final String DEVICE;
    public static final String PRODUCT;
    public static final String HARDWARE;
    public static final String MANUFACTURER;
    public static final String RELEASE;
    
    
    static {
        
        // The platform value comes from MiscHelper rather than Build; an empty or null result
        // becomes an empty string.
        String platformProperty = MiscHelper.readSystemPlatformProp();
        PLATFORM = !TextUtils.isEmpty(platformProperty) ? platformProperty.trim() : "";
        BRAND = Build.BRAND != null ? Build.BRAND.trim() : "";
        BOARD = Build.BOARD != null ? Build.BOARD.trim() : "";
        MODEL = Build.MODEL != null ? Build.MODEL.trim() : "";
        DEVICE = Build.DEVICE != null ? Build.DEVICE.trim() : "";
        PRODUCT = Build.PRODUCT != null ? Build.PRODUCT.trim() : "";
        HARDWARE = Build.HARDWARE != null ? Build.HARDWARE.trim() : "";
        MANUFACTURER = Build.MANUFACTURER != null ? Build.MANUFACTURER.trim() : "";
        RELEASE = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE.trim() : "";
        
    }
    
    /**
     * A null argument is treated as empty, so it matches only when the property itself is empty.
     * Surrounding spaces and case are ignored, e.g. a model of "ABC 12" matches " abc 12 ".
     */
    public static boolean isCurrentModel(final String modelName){
        String passedModelName = modelName != null ? modelName.trim() : "";
        return MODEL.equalsIgnoreCase(passedModelName);
    }
    
    /**
     * Each property comparison below follows the same rule as the model check: null becomes empty,
     * then a trimmed, case-insensitive equality test.
     */
    public static boolean isCurrentBrand(final String brandName){
        String passedBrandName = brandName != null ? brandName.trim() : "";
        return BRAND.equalsIgnoreCase(passedBrandName);
    }
    
    public static boolean isCurrentBoard(final String boardName){
        String passedBoardName = boardName != null ? boardName.trim() : "";
        return BOARD.equalsIgnoreCase(passedBoardName);
    }

    public static boolean isCurrentDevice(String deviceName) {
        String passedDeviceName = deviceName != null ? deviceName.trim() : "";
        return DEVICE.equalsIgnoreCase(passedDeviceName);
    }
    
    public static boolean isCurrentProduct(String productName) {
        String passedProductName = productName != null ? productName.trim() : "";
        return PRODUCT.equalsIgnoreCase(passedProductName);
    }
    
    public static boolean isCurrentRelease(String releaseVersion){
        String passedReleaseVersion = releaseVersion != null ? releaseVersion.trim() : "";
        return RELEASE.equalsIgnoreCase(passedReleaseVersion);
    }
  
    public static boolean isCurrentHardware(String hardwareType){
        String passedHardwareType = hardwareType != null ? hardwareType.trim() : "";
        return HARDWARE.equalsIgnoreCase(passedHardwareType);
    }
    
    public static boolean isCurrentPlatform(String platformName){
        String passedPlatformName = platformName != null ? platformName.trim() : "";
        return PLATFORM.equalsIgnoreCase(passedPlatformName);
    }

    public static boolean isCurrentManufacturer(String manufacturerName){
        String passedManufacturerName = manufacturerName != null ? manufacturerName.trim() : "";
        return MANUFACTURER.equalsIgnoreCase(passedManufacturerName);
    }
    
    /**
     * This is a substring match, not equality: any lower-cased brand or manufacturer containing
     * the constant matches, including one with extra words around it.
     */
    public static boolean isSony() {
        boolean matches = false;
        String brand = BRAND.toLowerCase();
        String manufacturer = MANUFACTURER.toLowerCase();

        if (brand.contains(SONY_TV_TYPE) || manufacturer.contains(SONY_TV_TYPE))
            matches = true;
        return matches;
    }

    public static boolean isPhilips() {
        boolean matches = false;
        String brand = BRAND.toLowerCase();
        String manufacturer = MANUFACTURER.toLowerCase();

        if (brand.contains(PHILIPS_TV_TYPE) || manufacturer.contains(PHILIPS_TV_TYPE))
            matches = true;
        return matches;
    }
    
    /**
     * The first brand check runs first, so a device matching both constants reports the first one.
     * When neither matches, the result is an empty string.
     */
    public static String getKnownTVBrand() {
        String known_tv_brand = "";
        if (isSony()){
            known_tv_brand = SONY_TV_TYPE;
        } else if (isPhilips()){
            known_tv_brand = PHILIPS_TV_TYPE;
        }
        return known_tv_brand;
    }

    /**
     * Combines the brand substring test with TheApplication.isStb(), so both must be true.
     */
    public static boolean isAnySonyAndroidTV()
    {
        return (isSony() && TheApplication.isStb());
    }
    
    /**
     * Every listed property must match, ignoring case and surrounding spaces. The && chain stops
     * at the first mismatch and returns false, and letter case in the literals has no effect.
     */
    public static boolean isSonyBravia2015AndroidTv()
    {
        return isCurrentManufacturer("Sony") && isCurrentModel("BRAVIA 2015")
                && isCurrentBoard("SVPDTV15") && isCurrentPlatform("mt5890");
    }
    
    public static boolean isSonyXperiaZ2Tablet()
    {
        return isCurrentManufacturer("Sony") && isCurrentModel("SGP521")
                && isCurrentHardware("qcom") && isCurrentBoard("MSM8974");
    }
    
    public static boolean isSonyXperiaZUltraPhone()
    {
        return isCurrentManufacturer("Sony") && isCurrentModel("C6833")
            && isCurrentHardware("qcom") && isCurrentBoard("msm8974");
    }
    
    /**
     * Six properties are required here, so a device that differs only in product still fails.
     */
    public static boolean isAsusNexus7RazorgPhone()
    {
        return isCurrentManufacturer("asus") && isCurrentModel("Nexus 7") &&
                isCurrentHardware("flo") && isCurrentBoard("deb")
                && isCurrentBrand("google") && isCurrentProduct("razorg");
    }
    
    /**
     * Builds one multi-line message so that all properties go out as a single debug log entry.
     */
    public static void printDeviceInfo(){  
        StringBuilder sb = new StringBuilder();
        sb.append("DEVICE INFO:")
        .append("\n")
        .append("MANUFACTURER: ").append(MANUFACTURER).append("\n")
        .append("MODEL: ").append(MODEL).append("\n")
        .append("BRAND: ").append(BRAND).append("\n")
        .append("PRODUCT: ").append(PRODUCT).append("\n")
        .append("HARDWARE: ").append(HARDWARE).append("\n")
        .append("BOARD: ").append(BOARD).append("\n")
        .append("PLATFORM: ").append(PLATFORM).append("\n")
        .append("RELEASE: ").append(RELEASE).append("\n");
        
        Log.d(Log.UTIL, sb);
    }
    
    // Disable
    private DeviceBrandHelper(){};
}
