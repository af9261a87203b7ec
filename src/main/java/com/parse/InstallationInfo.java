/*
 * Exposes read-only values from the current Parse installation and a snapshot of the device build.
 * Each installation getter goes through initInstallation, which fetches the current installation
 * and runs updateBeforeSave on it, then reads one string field by its key. deviceInfoParams needs
 * no installation: it assembles nested maps of Build fields and adds a formatted timestamp.
 */
package com.parse;

import android.os.Build;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Describe : 설치 정보
 */
public class InstallationInfo {

    private static final String ENVIRONMENT_DEVELOPMENT = "development";
    /**
     * getEnvironment returns this value and never the development one.
     */
    private static final String ENVIRONMENT_PRODUCTION = "production";

    /* -------------------------------------------------------------------------------- */
    /* Key 구분 */
    /* -------------------------------------------------------------------------------- */
    private static final String KEY_DEVICE_TYPE = "deviceType";
    /**
     * These are the installation field keys that the simple getters below pass to getString.
     */
    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_APP_IDENTIFIER = "appIdentifier";
    private static final String KEY_PARSE_VERSION = "parseVersion";
    private static final String KEY_LOCALE_IDENTIFIER = "localeIdentifier";
    private static final String KEY_TIME_ZONE = "timeZone";


    /* -------------------------------------------------------------------------------- */
    /* Version 구분 */
    /* -------------------------------------------------------------------------------- */
    private static final String VERSION = "version";
    /**
     * These are the keys inside the nested version map built by deviceInfoParams.
     */
    private static final String VERSION_SDK_INT = "sdk_int";
    private static final String VERSION_RELEASE = "release";
    private static final String VERSION_INCREMENTAL = "incremental";

    /* -------------------------------------------------------------------------------- */
    /* 타임스탬프 구분 */
    /* -------------------------------------------------------------------------------- */
    private static final String TIME_STAMP = "timestamp";


    /* ************************** [ 디바이스 빌드용 케이스 ] ************************** */

    private static final String BUILD = "build";
    /**
     * These are the keys inside the build map. The cpu entry holds its own map of ABI lists.
     */
    private static final String BUILD_BOARD = "board";
    private static final String BUILD_BOOT_LOADER = "bootloader";
    private static final String BUILD_BRAND = "brand";
    private static final String BUILD_CPU = "cpu";
    /**
     * Describe : 32비트 아키 텍처
     */
    private static final String BUILD_CPU_32_BITS_ABIS = "32_bit_abis";
    /**
     * Describe : 64비트 아키 텍처
     */
    private static final String BUILD_CPU_64_BITS_ABIS = "64_bit_abis";
    /**
     * Describe : 32/64비트 아키 텍처
     */
    private static final String BUILD_CPU_ABIS = "abis";
    /**
     * Describe : 1번째 32/64비트 아키 텍처
     */
    private static final String BUILD_CPU_ABI = "abi";
    /**
     * Describe : 2번째 32/64비트 아키 텍처
     */
    private static final String BUILD_CPU_ABI2 = "abi2";

    private static final String BUILD_FINGER_PRINT = "fingerprint";
    private static final String BUILD_HARDWARE = "hardware";
    private static final String BUILD_MANUFACTURER = "manufacturer";
    private static final String BUILD_MODEL = "model";
    private static final String BUILD_SERIAL = "serial";
    private static final String BUILD_TIME = "time";
    private static final String BUILD_USER = "user";


    /* -------------------------------------------------------------------------------- */
    /* Type 구분 */
    /* -------------------------------------------------------------------------------- */

    private static final String PUSH_TYPE = "gcm";

    /**
     * These keys are added to the version map only on API 23 and above.
     */
    private static final String VERSION_BASE_OS = "base_os";
    private static final String VERSION_SECURITY_PATCH = "security_patch";

    /**
     * Returns the fixed push type constant and does not read the installation.
     */
    public static String getPushTypes() {
        return PUSH_TYPE;
    }


    /* -------------------------------------------------------------------------------- */
    /* 단순 값만 받는 케이스 */
    /* -------------------------------------------------------------------------------- */

    public static String getInstallationId() {
        // Each getter calls initInstallation anew, so reading several values refreshes the
        // installation once per value.
        return initInstallation().getInstallationId();
    }
    public static String getDeviceType() {
        return initInstallation().getString(KEY_DEVICE_TYPE);
    }
    public static String getAppName() {
        return initInstallation().getString(KEY_APP_NAME);
    }
    public static String getAppVersion() {
        return initInstallation().getString(KEY_APP_VERSION);
    }
    public static String getAppIdentifier() {
        return initInstallation().getString(KEY_APP_IDENTIFIER);
    }
    /**
     * Comes from the DParse constant, so it skips the installation refresh that the other getters
     * do.
     */
    public static String getParseVersion() {
        return DParse.PARSE_VERSION;
    }
    public static String getLocaleIdentifier() {
        return initInstallation().getString(KEY_LOCALE_IDENTIFIER);
    }

    public static String getTimeZone() {
        return initInstallation().getString(KEY_TIME_ZONE);
    }


    public static String getEnvironment() {
        return ENVIRONMENT_PRODUCTION;
    }


    /* ************************** [ 디바이스 세부 정보 ] ************************** */
    public static HashMap<String, Object> deviceInfoParams() {
        // Result shape, for example: {build: {version: {sdk_int, release, incremental, ...},
        // board, ..., cpu: {32_bit_abis, 64_bit_abis, abis}}, timestamp}. All values are taken at
        // call time.
        HashMap<String, Object> buildVersion = new HashMap<>();
        buildVersion.put(VERSION_SDK_INT, Build.VERSION.SDK_INT);
        buildVersion.put(VERSION_RELEASE, Build.VERSION.RELEASE);
        buildVersion.put(VERSION_INCREMENTAL, Build.VERSION.INCREMENTAL);
        // SECURITY_PATCH and BASE_OS were added in API 23, so reading them on an older device
        // would fail. The guard leaves those keys out there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            buildVersion.put(VERSION_SECURITY_PATCH, Build.VERSION.SECURITY_PATCH);
            buildVersion.put(VERSION_BASE_OS, Build.VERSION.BASE_OS);
        }

        HashMap<String, Object> buildInfo = new HashMap<>();
        buildInfo.put(VERSION, buildVersion);
        buildInfo.put(BUILD_BOARD, Build.BOARD);
        buildInfo.put(BUILD_BOOT_LOADER, Build.BOOTLOADER);
        buildInfo.put(BUILD_BRAND, Build.BRAND);
        buildInfo.put(BUILD_FINGER_PRINT, Build.FINGERPRINT);
        buildInfo.put(BUILD_HARDWARE, Build.HARDWARE);
        buildInfo.put(BUILD_MANUFACTURER, Build.MANUFACTURER);
        buildInfo.put(BUILD_MODEL, Build.MODEL);
        buildInfo.put(BUILD_SERIAL, Build.SERIAL);
        buildInfo.put(BUILD_TIME, Build.TIME);
        buildInfo.put(BUILD_USER, Build.USER);

        HashMap<String, Object> cpu = new HashMap<>();
        // Arrays.asList turns each ABI array into a list view. A device without 64-bit support
        // gives an empty list.
        cpu.put(BUILD_CPU_32_BITS_ABIS, Arrays.asList(Build.SUPPORTED_32_BIT_ABIS));
        cpu.put(BUILD_CPU_64_BITS_ABIS, Arrays.asList(Build.SUPPORTED_64_BIT_ABIS));
        cpu.put(BUILD_CPU_ABIS, Arrays.asList(Build.SUPPORTED_ABIS));
        buildInfo.put(BUILD_CPU, cpu);

        HashMap<String, Object> fullBuildInfo = new HashMap<>();
        fullBuildInfo.put(BUILD, buildInfo);

        // The timestamp is formatted with Parse's date format from the current clock, so two calls
        // rarely produce identical maps.
        ParseDateFormat format = ParseDateFormat.getInstance();
        String pushTimeStamp = format.format(new Date());
        fullBuildInfo.put(TIME_STAMP, pushTimeStamp);

        return fullBuildInfo;
    }


    /**
     * Describe : 현재 Installation을 가져와 저장 전 정보 갱신
     */
    private static ParseInstallation initInstallation()
    {
        // The current installation is refreshed through updateBeforeSave before any getter reads
        // it. This method itself calls no save.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.updateBeforeSave();

        return installation;
    }

}
