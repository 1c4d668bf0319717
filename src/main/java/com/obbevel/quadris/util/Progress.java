/*
 * Holds four progress values, the total score, the high score, the saved number of games and the
 * no-ads flag, each behind a plain getter and setter. Neither the constructors nor the setters
 * check ranges or signs.
 */
package com.obbevel.quadris.util;

/**
 * The player's progress as kept in the cloud document.
 */
public class Progress {

    private int totalScore;

    private int highScore;

    private int savedTotalGames;

    private boolean noAds;

    /**
     * An instance built with no arguments reads as zero scores, zero games and noAds false until
     * its setters run.
     */
    public Progress() {
    }

    public Progress(int totalScore, int highScore, int savedTotalGames, boolean noAds) {
        this.totalScore = totalScore;
        this.highScore = highScore;
        this.savedTotalGames = savedTotalGames;
        this.noAds = noAds;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getHighScore() {
        return highScore;
    }

    public void setHighScore(int highScore) {
        this.highScore = highScore;
    }

    public int getSavedTotalGames() {
        return savedTotalGames;
    }

    public void setSavedTotalGames(int savedTotalGames) {
        this.savedTotalGames = savedTotalGames;
    }

    /**
     * The getter is named getNoAds rather than isNoAds, so all four values follow the same get/set
     * naming.
     */
    public boolean getNoAds() {
        return noAds;
    }

    public void setNoAds(boolean noAds) {
        this.noAds = noAds;
    }
}
