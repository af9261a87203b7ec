/*
 * Groups static helpers that act on the Parse SDK's current installation, current user and current
 * provider. ParseInstallation reads and writes the installation id, either through the id store
 * and installation controller or straight from files in the Parse directory, and it reports app,
 * locale, time zone and SDK version strings. ProviderInfo and ParseUser copy fields from a
 * ResultPayload onto the current provider and the current user. ParseUser can also adopt a session
 * token or clear the stored session. Each blocking method wraps its async twin with
 * ParseTaskUtils.wait and holds the calling thread until the task ends.
 */
package com.parse;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bolts.Task;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.champagne.model.provider.DayBaseProvider;
import com.calnotix.dangjib.cleaner.champagne.model.provider.HouseCleanCleaner;
import com.calnotix.dangjib.cleaner.champagne.model.provider.MoveCleanProvider;
import com.calnotix.dangjib.cleaner.common.ResultPayload;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Describe : Parse 기능을 구현해 놓은 디폴트 클래스
 */
final public class DParse {

    /**
     * This constant is returned both here and by InstallationInfo.getParseVersion, so the reported
     * SDK version never comes from the installation object.
     */
    static final String PARSE_VERSION = "1.18.6";


    /**
     * Describe : Installation 정보
     */
    public static final class ParseInstallation extends com.parse.ParseInstallation {

        /**
         * Describe : 파일 이름
         */
        private static final String FILENAME_CURRENT_INSTALLATION = "currentInstallation";
        /**
         * Describe : Installation 상태에 저장하기 위한 Key값
         */
        private static final String KEY_INSTALLATION_ID = "installationId";
        /**
         * Describe : InstallationId 가져올 때 사용
         */
        private static final String INSTALLATION_ID_LOCATION = "installationId";

        /**
         * Describe : 디스크에 저장된 현재 Installation 삭제
         */
        public static void clear() {
            getCurrentInstallationController().clearFromDisk();
        }

        /**
         * Uses the label that the package manager gives for this package. If any exception is
         * thrown, it falls back to the app_name string resource.
         */
        public static String getAppName() {
            Context context = Parse.getApplicationContext();
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
                return pm.getApplicationLabel(ai).toString();
            } catch (Exception e) {
                return context.getString(R.string.app_name);
            }
        }

        /**
         * Describe : InstallationId 가져오기
         * @return InstallationId
         */
        @Nullable
        public static String getInstallationIdInternal() {
            // Reads the raw id as UTF-8 text from the installationId file in the Parse directory.
            // Any IOException from the read yields null, so callers must handle null.
            File file = new File(Parse.getParseDir(), INSTALLATION_ID_LOCATION);
            try {
                return ParseFileUtils.readFileToString(file, "UTF-8");
            } catch (IOException e) {
                return null;
            }
        }

        public static String getLocaleIdentifier() {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            // Java's Locale reports Hebrew, Indonesian and Yiddish under the old codes iw, in and
            // ji, so these are mapped to he, id and yi before formatting.
            if (language.equals("iw")) {
                language = "he";
            }
            if (language.equals("in")) {
                language = "id";
            }
            if (language.equals("ji")) {
                language = "yi";
            }
            // Joins language and country with a hyphen in a fixed US format. For example, Hebrew
            // in Israel gives he-IL, and an empty country leaves a trailing hyphen, as in en-.
            return String.format(Locale.US, "%s-%s", language, locale.getCountry());
        }

        public static String getParseVersion() {
            return PARSE_VERSION;
        }

        public static String getTimeZone() {
            TimeZone tz = TimeZone.getDefault();
            return tz.getID();
        }

        /**
         * Logs at error level under the caller's tag, first the id from the installationId file
         * and then the id from the installation saved on disk, so the two can be compared.
         * Concatenating with an empty string prints a null as the text null.
         */
        static void printState(String info) {
            /**
             * Describe : InstallationId 정보를 로그로 확인
             */
            Log.e(info, "" + getInstallationIdInternal());

            // Builds a one-off store over the currentInstallation file, decoded with
            // ParseObjectCurrentCoder, and blocks until it loads. Any exception, including one
            // from a null installation, is logged and not thrown.
            try {
                /**
                 * Describe : ParseInstallation의 객체를 생성한 다음
                 *            저장딘 InstallationId의 값을 가져오기 위한 Wait 사용
                 */
                com.parse.ParseInstallation installation = ParseTaskUtils.wait(
                        new FileObjectStore<>(
                                com.parse.ParseInstallation.class,
                                new File(
                                        ParsePlugins.get().getParseDir(),
                                        FILENAME_CURRENT_INSTALLATION
                                ),
                                ParseObjectCurrentCoder.get()
                        ).getAsync()
                );

                /**
                 * Describe : InstallationId 정보를 로그로 확인
                 */
                Log.e(info, "" + installation.getInstallationId());

            } catch (Exception e) {
                /**
                 * Describe : 예외 정보를 로그로 확인
                 */
                Log.e(info, "" + e);
            }
        }

        /**
         * Describe : 실제 Installation을 저장 하는 곳
         */
        public static void set(@NonNull String installationId) {
            try {
                // Blocks until setAsync completes. A ParseException is caught and dropped, so the
                // method returns the same way whether or not the save worked, while unchecked
                // exceptions still propagate.
                ParseTaskUtils.wait(setAsync(installationId));
            } catch (ParseException e) {

            }
        }

        /**
         * Describe : setAsync 비동기화 식으로 해서 status 갱신
         */
        public static Task<Void> setAsync(@NonNull String installationId) {
            /**
             * Describe : InstallationId 저장소에 값 설정
             */
            ParsePlugins.get().installationId().set(installationId);

            // The id store is already updated above. Here the state of the current installation is
            // rebuilt from its own builder, so all other keys are kept and only installationId is
            // replaced.
            com.parse.ParseInstallation ai = getCurrentInstallation();
            State newState = ai.getState().newBuilder()
                    .put(KEY_INSTALLATION_ID, installationId)
                    .build();
            ai.setState(newState);

            // The returned task completes when the installation controller finishes persisting the
            // updated installation.
            return getCurrentInstallationController().setAsync(ai);
        }
    }


    /**
     * Describe : 제공자 상세 정보
     */
    public static final class ProviderInfo extends com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo {

        public static void clearProviderInfo() {
            clear();
        }

        public static com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo getCurrentProvider() {
            return com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo
                    .getCurrentProvider();
        }

        /**
         * Assumes the provider, its introduction and its user link are non-null. A null in any of
         * them throws NullPointerException before the remaining fields are set.
         */
        public static void setCurrentProvider(ResultPayload payload) {

            // Each line fetches the current provider again and writes one payload field under a
            // fixed key. No save is called here, so the values stay only on the object.
            getCurrentProvider().put("className", payload.getProvider().getClassName());
            // The id goes through setObjectId and not put, so it becomes the object's identity
            // rather than a data field.
            getCurrentProvider().setObjectId(payload.getProvider().getObjectId());
            getCurrentProvider().put("career", payload.getProvider().getCareer());
            getCurrentProvider().put("short", payload.getProvider().getIntroduce().getShortText());
            getCurrentProvider().put("long", payload.getProvider().getIntroduce().getLongText());

            getCurrentProvider().put("agent", payload.getProvider().getAgent());
            getCurrentProvider().put("isDealer", payload.getProvider().isAgentVerified());
            getCurrentProvider().put("reviewGradeAverage", payload.getProvider().getReviewGradeAverage());
            getCurrentProvider().put("reviewCountSum", payload.getProvider().getReviewCountSum());
            getCurrentProvider().put("bestReview", payload.getProvider().getBestReview());
            getCurrentProvider().put("serviceCount", payload.getProvider().getServiceCount());
            getCurrentProvider().put("age", payload.getProvider().getAge());

            // The field that holds the current user is named after the payload key "user".
            String name = "user";
            getCurrentProvider().put(name, com.parse.ParseUser.getCurrentUser());
        }
    }


    /**
     * Describe : 사용자의 기본 정보
     */
    public static final class ParseUser extends com.parse.ParseUser {

        /**
         * Creates a bare user whose state holds only the session token, then hands it to the
         * current user controller to become the current user. No other user field is filled in.
         */
        public static Task<Void> becomeAsync(@NonNull String sessionToken) {
            com.parse.ParseUser user = ParseObject.create(com.parse.ParseUser.class);
            user.setState(new com.parse.ParseUser.State.Builder().sessionToken(sessionToken).build());
            return getCurrentUserController().setAsync(user);
        }

        public static void becomeFromSessionToken(@NonNull String sessionToken) {
            try {
                // A ParseException is caught and dropped, so the caller gets no sign that the
                // switch failed.
                ParseTaskUtils.wait(becomeAsync(sessionToken));
            } catch (ParseException e) {

            }
        }

        public static void clearUserSession() {
            getCurrentUserController().clearFromDisk();
        }

        public static String getCurrentSessionToken() {
            try {
                // Blocks on the async lookup and turns a ParseException into null.
                return ParseTaskUtils.wait(getCurrentSessionTokenAsync());
            } catch (ParseException e) {
                return null;
            }
        }

        public static Task<String> getCurrentSessionTokenAsync() {
            return com.parse.ParseUser.getCurrentSessionTokenAsync();
        }

        /**
         * Copies the user fields onto the current user. A null provider class name makes the string
         * switch throw NullPointerException. An unlisted name sets no provider field.
         */
        public static void setCurrentUser(ResultPayload payload) {

            // The payload getters map to keys by position: state to className, errorCode to
            // objectId, title to userFullName, message to phone and imageUrl to username.
            getCurrentUser().put("className", payload.getUser().getState());
            getCurrentUser().setObjectId(payload.getUser().getErrorCode());
            getCurrentUser().put("userFullName", payload.getUser().getTitle());
            getCurrentUser().put("phone", payload.getUser().getMessage());
            getCurrentUser().put("username", payload.getUser().getImageUrl());

            // The popup title names the provider type and the popup body is its object id. For
            // example, title HouseCleanCleaner with body abc stores a HouseCleanCleaner with id
            // abc under houseCleanCleaner.
            String type = payload.getUser().getPopup().getTitle();
            switch(type) {
                case "MoveCleanProvider":
                    // Each case stores a new object that carries only the object id, so none of
                    // that provider's other fields are set here.
                    MoveCleanProvider moveCleanProvider = new MoveCleanProvider();
                    moveCleanProvider.setObjectId(payload.getUser().getPopup().getBody());
                    getCurrentUser().put("moveCleanProvider", moveCleanProvider);
                    break;

                case "HouseCleanCleaner":
                    HouseCleanCleaner houseCleanCleaner = new HouseCleanCleaner();
                    houseCleanCleaner.setObjectId(payload.getUser().getPopup().getBody());
                    getCurrentUser().put("houseCleanCleaner", houseCleanCleaner);
                    break;

                case "DayBaseProvider":
                    DayBaseProvider dayBaseProvider = new DayBaseProvider();
                    dayBaseProvider.setObjectId(payload.getUser().getPopup().getBody());
                    getCurrentUser().put("dayBaseProvider", dayBaseProvider);
                    break;

            }
        }

    }

}
