/*
 * Gives static, typed getters and setters over PrefsStore, one key per setting. Each getter
 * supplies its own default when the key is absent, and each setter boxes its argument so putValue
 * picks the matching editor call; the setter's parameter type therefore decides the stored type,
 * which must match the type of the getter for that key.
 */
package com.zalrotro.child.prefs;

public class AppPrefs {

    /**
     * The key strings are what is on disk, including the space in "dung number"; changing one
     * orphans values already stored under it.
     */
    private static String KEY_NICK_NAME = "nick_name";
    private static String KEY_USE_SOUND = "use_sound";
    private static String KEY_USE_WORD = "use_word";


    private static String KEY_DATA_VERSION = "data_version" ;
    private static String KEY_DEVICE_LANGUAGE = "device_language";
    private static String KEY_LANGUAGE_TYPE = "language_type";
    private static String KEY_STUDY_NUMBER = "study_number";


    private static String KEY_BEST_SCORE = "best_score";
    private static String KEY_BEST_GRADE = "best_grade";

    private static String KEY_WORD_LEVEL = "word_level";
    private static String KEY_IMAGE_WIDTH = "image_width";
    private static String KEY_RELAY_POINT = "relay_point";

    private static String KEY_BACK_COLOR = "back_color";

    private static String KEY_INSECT_SIZE = "insect_size";
    private static String KEY_INSECTGIRL_SIZE = "insectgirl_size";

    private static String KEY_BEETLE_NUM = "beetle_num";
    private static String KEY_MAKEINSECT_NUM = "makeinsect_num";
    private static String KEY_FOOD_NUMBER = "food_number";
    private static String KEY_DUNG_NUMBER = "dung number";

    private static String KEY_FEED_START_DATE =  "feedstart_date";

    private static String KEY_INSTALL_APP =  "install_app";
    private static String KEY_CURRENT_POSITION =  "current_position";
    private static String KEY_SCROLL_POSITION =  "scroll_position";

    /**
     * Creating the store reads AppContext, so this class must not be first touched before
     * ZalrotroApplication.onCreate has set the context.
     */
    private static PrefsStore store = PrefsStore.getInstance();

    public static String getNickName() {
        // Returned when no nickname has been stored yet.
        return store.getString(KEY_NICK_NAME, "친구");
    }

    public static void setLanguageType(int languageType){
        store.putValue(KEY_LANGUAGE_TYPE, languageType);
    }

    public static void setFeedStartDate(long feedstartDate){
        // The long parameter is boxed as Long, so the value is written with putLong and read back
        // with getLong.
        store.putValue(KEY_FEED_START_DATE, feedstartDate);
    }

    public static void setNickName(String nickName) {
        store.putValue(KEY_NICK_NAME, nickName);
    }

    public static void setUseSound(boolean useSound) {
        store.putValue(KEY_USE_SOUND, useSound);
    }

    public static int getLanguageType() {
        return store.getInt(KEY_LANGUAGE_TYPE, 0);
    }

    public static void setDataVersion(int dataVersion){
        store.putValue(KEY_DATA_VERSION, dataVersion);
    }

    public static void setInstallApp(String installApp){
        store.putValue(KEY_INSTALL_APP, installApp);
    }

    public static int getDataVersion() {
        return store.getInt(KEY_DATA_VERSION, 0);
    }

    public static void setBestScore(int score) {
        store.putValue(KEY_BEST_SCORE, score);
    }

    public static void setBestGrade(int grade) {
        store.putValue(KEY_BEST_GRADE, grade);
    }

    public static boolean getUseSound() {
        // Defaults to true, so a fresh install starts with sound on in screens that read this
        // setting.
        return store.getBoolean(KEY_USE_SOUND, true);
    }

    public static void setStudyNumber(int number){
        store.putValue(KEY_STUDY_NUMBER, number);
    }

    public static boolean getUseWord() {
        return store.getBoolean(KEY_USE_WORD, true);
    }

    public static int getBestScore() {
        return store.getInt(KEY_BEST_SCORE, 0);
    }

    public static void setBackColor(int backColor){
        store.putValue(KEY_BACK_COLOR, backColor);
    }

    public static int getBestGrade() {
        return store.getInt(KEY_BEST_GRADE, 0);
    }

    public static void setBeetleNum(int number){
        store.putValue(KEY_BEETLE_NUM, number);
    }

    public static int getStudyNumber() {
        return store.getInt(KEY_STUDY_NUMBER, 0);
    }

    public static void setMakeinsectNum(int insectPos){
        store.putValue(KEY_MAKEINSECT_NUM, insectPos);
    }

    public static int getBackColor() {
        // Used as an index into BackgroundResources.backgroundIds, so the default 0 picks the
        // first background and stored values must stay in range 0 to 3.
        return store.getInt(KEY_BACK_COLOR, 0);
    }

    public static void setFoodNumber(int number) {
        store.putValue(KEY_FOOD_NUMBER, number);
    }

    public static int getBeetleNum() {
        return store.getInt(KEY_BEETLE_NUM, 0);
    }

    public static void setDungNumber(int number){
        store.putValue(KEY_DUNG_NUMBER, number);
    }

    public static int getMakeinsectNum() {
        return store.getInt(KEY_MAKEINSECT_NUM, 0);
    }

    public static void setImageWidth(int imageWidth){
        store.putValue(KEY_IMAGE_WIDTH, imageWidth);
    }

    public static int getFoodNumber() {
        return store.getInt(KEY_FOOD_NUMBER, 0);
    }

    public static void setCurrentPosition(int position) {
        store.putValue(KEY_CURRENT_POSITION, position);
    }

    public static int getDungNumber() {
        return store.getInt(KEY_DUNG_NUMBER, 0);
    }

    public static void setInsectSize(int insectSize) {
        store.putValue(KEY_INSECT_SIZE, insectSize);
    }

    public static int getImageWidth() {
        return store.getInt(KEY_IMAGE_WIDTH, 0);
    }

    public static void setInsectgirlSize(int girlSize){
        store.putValue(KEY_INSECTGIRL_SIZE, girlSize);
    }

    public static int getCurrentPosition() {
        return store.getInt(KEY_CURRENT_POSITION, 0);
    }

    public static void setScrollPosition(int position) {
        store.putValue(KEY_SCROLL_POSITION, position);
    }

    public static int getScrollPosition() {
        return store.getInt(KEY_SCROLL_POSITION, 0);
    }

    public static void setWordLevel(int wordLevel) {
        store.putValue(KEY_WORD_LEVEL, wordLevel);
    }

    public static long getFeedStartDate() {
        return store.getLong(KEY_FEED_START_DATE, 0);
    }

    public static void setDeviceLanguage(int language) {
        store.putValue(KEY_DEVICE_LANGUAGE, language);
    }

    public static int getInsectSize() {
        return store.getInt(KEY_INSECT_SIZE, 0);
    }

    public static void setRelayPoint(int point){
        store.putValue(KEY_RELAY_POINT, point);
    }

    public static int getInsectgirlSize() {
        return store.getInt(KEY_INSECTGIRL_SIZE, 0);
    }

    public static int getWordLevel() {
        return store.getInt(KEY_WORD_LEVEL, 0);
    }

    public static int getDeviceLanguage() {
        // Unlike most numeric settings here, the default is 1 rather than 0.
        return store.getInt(KEY_DEVICE_LANGUAGE, 1);
    }

    public static String getInstallApp() {
        // Defaults to the seven-character string "0000000" when nothing has been stored.
        return store.getString(KEY_INSTALL_APP, "0000000");
    }

    public static int getRelayPoint() {
        // Defaults to 10 until a relay point is stored.
        return store.getInt(KEY_RELAY_POINT, 10);
    }
}
