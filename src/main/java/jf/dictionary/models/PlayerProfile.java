/*
 * Gathers a player's identity, per-game statistics for four game types, achievement flags and
 * recent games into one object. Both constructors start with empty statistics, the eleven default
 * achievement keys set to false and an empty recent-games list, so the summary methods meet no
 * null field on a fresh profile. fromFirebaseData rebuilds a profile from separate maps for
 * identity, each statistics object and achievements. basicInfoToMap writes only the identity
 * fields back out, while the statistics have their own toMap. The totals methods sum the four
 * statistics objects on every call.
 */
package jf.dictionary.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Основная модель профиля игрока, соответствующая структуре Firebase
 */
public class PlayerProfile {
    private String playerId;
    private String name;
    private String nameKey;
    private String avatarUrl;
    /**
     * Loaded only when stored as a Boolean; otherwise it stays false.
     */
    private boolean profileLocked;
    private long createdAt;

    // Статистика
    private QuizStats quizStats;
    private ScrambleStats scrambleStats;
    private WordSearchStats wordSearchStats;
    private WordConnectStats wordConnectStats;

    // Достижения (ключ - название достижения, значение - разблокировано ли)
    private Map<String, Boolean> achievements;

    // Недавние игры
    private List<GameHistory> recentGames;

    public PlayerProfile() {
        this.quizStats = new QuizStats();
        this.scrambleStats = new ScrambleStats();
        this.wordSearchStats = new WordSearchStats();
        this.wordConnectStats = new WordConnectStats();
        // Created before initializeAchievements, which writes into this map.
        this.achievements = new HashMap<>();
        this.recentGames = new ArrayList<>();
        initializeAchievements();
    }

    /**
     * Sets profileLocked to false explicitly, which matches the field's default value.
     */
    public PlayerProfile(String playerId, String name, String nameKey, long createdAt) {
        this.playerId = playerId;
        this.name = name;
        this.nameKey = nameKey;
        this.createdAt = createdAt;
        this.profileLocked = false;
        this.quizStats = new QuizStats();
        this.scrambleStats = new ScrambleStats();
        this.wordSearchStats = new WordSearchStats();
        this.wordConnectStats = new WordConnectStats();
        this.achievements = new HashMap<>();
        this.recentGames = new ArrayList<>();
        initializeAchievements();
    }

    /**
     * Uses put, so calling it on a map that already holds these keys just resets them to false and
     * leaves any other keys in place.
     */
    private void initializeAchievements() {
        achievements.put("quiz_master", false);
        achievements.put("scramble_pro", false);
        achievements.put("speed_demon", false);
        achievements.put("perfectionist", false);
        achievements.put("century_club", false);
        achievements.put("weekly_warrior", false);
        achievements.put("monthly_legend", false);
        achievements.put("word_hunter", false);
        achievements.put("word_connector", false);
        achievements.put("puzzle_prodigy", false);
        achievements.put("grand_master", false);
    }

    // Getters
    public String getPlayerId() {
        return playerId;
    }

    public String getName() {
        return name;
    }

    public String getNameKey() {
        return nameKey;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isProfileLocked() {
        return profileLocked;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public QuizStats getQuizStats() {
        return quizStats;
    }

    public ScrambleStats getScrambleStats() {
        return scrambleStats;
    }

    public WordSearchStats getWordSearchStats() {
        return wordSearchStats;
    }

    public WordConnectStats getWordConnectStats() {
        return wordConnectStats;
    }

    /**
     * Returns the live map, so a caller's changes alter this profile directly.
     */
    public Map<String, Boolean> getAchievements() {
        return achievements;
    }

    /**
     * Суммарное количество игр во всех играх
     */
    public int getTotalGames() {
        // All four statistics fields must be non-null here; passing null to one of their setters
        // makes this throw NullPointerException.
        return quizStats.getTotalGames() + scrambleStats.getTotalGames()
                + wordSearchStats.getTotalGames() + wordConnectStats.getTotalGames();
    }

    /**
     * Суммарный счет во всех играх
     */
    public int getTotalScore() {
        return quizStats.getTotalScore() + scrambleStats.getTotalScore()
                + wordSearchStats.getTotalScore() + wordConnectStats.getTotalScore();
    }

    /**
     * Общая точность
     */
    public double getOverallAccuracy() {
        // Pools the counts across games instead of averaging each game's rate. Quiz 9 of 10 and
        // scramble 10 of 30 give 19 of 40 = 47.5, whereas averaging 90.0 and 33.3 would give about
        // 61.7.
        int totalCorrect = quizStats.getTotalCorrect() + scrambleStats.getTotalCorrect()
                + wordSearchStats.getTotalCorrect() + wordConnectStats.getTotalCorrect();
        int totalQuestions = quizStats.getTotalQuestions() + scrambleStats.getTotalQuestions()
                + wordSearchStats.getTotalQuestions() + wordConnectStats.getTotalQuestions();

        // No questions in any game gives 0.0 rather than dividing by zero.
        if (totalQuestions == 0) {
            return 0.0;
        }
        return (double) totalCorrect / totalQuestions * 100.0;
    }

    /**
     * Количество разблокированных достижений
     */
    public int getUnlockedAchievementsCount() {
        int count = 0;
        // Counts every true value in the map, including keys beyond the eleven defaults; null
        // values are skipped.
        for (Boolean achieved : achievements.values()) {
            if (achieved != null && achieved) {
                count++;
            }
        }
        return count;
    }

    /**
     * Общее количество идеальных игр
     */
    public int getTotalPerfectScores() {
        return quizStats.getPerfectScores() + scrambleStats.getPerfectScores()
                + wordSearchStats.getPerfectScores() + wordConnectStats.getPerfectScores();
    }

    /**
     * Проверить разблокировано ли достижение
     */
    public boolean hasAchievement(String achievementKey) {
        // An unknown key and a null value both read as false.
        Boolean result = achievements.get(achievementKey);
        return result != null && result;
    }

    /**
     * Returns the live list. fromFirebaseData never fills it, so a loaded profile starts with it
     * empty.
     */
    public List<GameHistory> getRecentGames() {
        return recentGames;
    }

    // Setters
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setProfileLocked(boolean profileLocked) {
        this.profileLocked = profileLocked;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setQuizStats(QuizStats quizStats) {
        this.quizStats = quizStats;
    }

    public void setScrambleStats(ScrambleStats scrambleStats) {
        this.scrambleStats = scrambleStats;
    }

    public void setWordSearchStats(WordSearchStats wordSearchStats) {
        this.wordSearchStats = wordSearchStats;
    }

    public void setWordConnectStats(WordConnectStats wordConnectStats) {
        this.wordConnectStats = wordConnectStats;
    }

    public void setAchievements(Map<String, Boolean> achievements) {
        this.achievements = achievements;
    }

    public void setRecentGames(List<GameHistory> recentGames) {
        this.recentGames = recentGames;
    }

    // Firebase serialization
    public static PlayerProfile fromFirebaseData(String playerId, Map<String, Object> profileData,
                                                 Map<String, Object> quizStatsData,
                                                 Map<String, Object> scrambleStatsData,
                                                 Map<String, Object> wordSearchStatsData,
                                                 Map<String, Object> wordConnectStatsData,
                                                 Map<String, Object> achievementsData) {

        // The no-argument constructor already fills in defaults, so any part whose data map is
        // null keeps its empty value.
        PlayerProfile profile = new PlayerProfile();
        profile.playerId = playerId;

        if (profileData != null) {
            // These casts need String or absent values; any other type throws ClassCastException.
            profile.name = (String) profileData.get("name");
            profile.nameKey = (String) profileData.get("name_key");
            profile.avatarUrl = (String) profileData.get("avatar_url");

            // Accepts created_at as Long or Integer; any other type keeps 0 from the constructor.
            Object createdAtObj = profileData.get("created_at");
            if (createdAtObj instanceof Long) {
                profile.createdAt = (Long) createdAtObj;
            } else if (createdAtObj instanceof Integer) {
                profile.createdAt = ((Integer) createdAtObj).longValue();
            }

            Object profileLockedObj = profileData.get("profile_locked");
            if (profileLockedObj instanceof Boolean) {
                profile.profileLocked = (Boolean) profileLockedObj;
            }
        }

        // Статистика
        profile.quizStats = QuizStats.fromMap(quizStatsData);
        profile.scrambleStats = ScrambleStats.fromMap(scrambleStatsData);
        profile.wordSearchStats = WordSearchStats.fromMap(wordSearchStatsData);
        profile.wordConnectStats = WordConnectStats.fromMap(wordConnectStatsData);

        // Достижения
        if (achievementsData != null) {
            profile.achievements = new HashMap<>();
            for (Map.Entry<String, Object> entry : achievementsData.entrySet()) {
                if (entry.getValue() instanceof Boolean) {
                    profile.achievements.put(entry.getKey(), (Boolean) entry.getValue());
                }
            }
        } else {
            // The constructor already added these keys, so this call only rewrites them as false.
            profile.initializeAchievements();
        }

        return profile;
    }

    public Map<String, Object> basicInfoToMap() {
        Map<String, Object> profileMap = new HashMap<>();
        // playerId is written here, but fromFirebaseData takes it as a parameter and never reads
        // player_id back.
        profileMap.put("player_id", playerId);
        profileMap.put("name", name);
        profileMap.put("name_key", nameKey);
        profileMap.put("created_at", createdAt);
        // A null or empty avatar is left out of the map instead of being stored; the other fields
        // are written even when null.
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            profileMap.put("avatar_url", avatarUrl);
        }
        profileMap.put("profile_locked", profileLocked);
        return profileMap;
    }
}
