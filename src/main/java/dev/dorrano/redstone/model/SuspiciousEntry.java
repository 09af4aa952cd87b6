/*
 * Tracks one detected chunk with its update rate, detection time and a review state that starts as
 * PENDING. Callers change the state through the mark methods, while the identity fields stay
 * fixed. Auto-expiry and ignore times are epoch milliseconds, with -1 meaning none.
 */
package dev.dorrano.redstone.model;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public final class SuspiciousEntry {

    public enum State { PENDING, SUSPICIOUS_IGNORED, SUSPICIOUS_BLOCKED, AUTO_EXPIRED }

    private static final DateTimeFormatter FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final int id;
    private final ChunkKey key;
    private final long detectedAt;
    private final int updatesPerSecond;
    private final long autoExpiresAt;

    private State state = State.PENDING;
    /**
     * Read only while the state is SUSPICIOUS_IGNORED; -1 there means the ignore never lapses.
     */
    private long ignoredUntil = -1L;

    public SuspiciousEntry(int id, ChunkKey key, int updatesPerSecond, long autoExpireSeconds) {
        this.id = id;
        this.key = key;
        this.detectedAt = System.currentTimeMillis();
        this.updatesPerSecond = updatesPerSecond;
        // A zero or negative duration stores -1, so that entry never auto-expires.
        this.autoExpiresAt = autoExpireSeconds > 0
                ? System.currentTimeMillis() + autoExpireSeconds * 1000L
                : -1L;
    }

    public int getId() { return id; }
    public ChunkKey getKey() { return key; }
    public long getDetectedAt() { return detectedAt; }
    public int getUpdatesPerSecond() { return updatesPerSecond; }
    public State getState() { return state; }
    public long getIgnoredUntil() { return ignoredUntil; }

    public String getFormattedTimestamp() {
        // The host's default time zone is used, so the same entry can format differently on
        // another machine.
        LocalDateTime ldt = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(detectedAt), ZoneId.systemDefault()
        );
        return FORMATTER.format(ldt);
    }

    public boolean isAutoExpired() {
        // This checks only the clock; it does not read or change the state.
        return autoExpiresAt != -1L && System.currentTimeMillis() > autoExpiresAt;
    }

    public void markIgnored(long untilMs) {
        this.state = State.SUSPICIOUS_IGNORED;
        this.ignoredUntil = untilMs;
    }

    public void markBlocked() {
        this.state = State.SUSPICIOUS_BLOCKED;
    }

    public void markAutoExpired() {
        this.state = State.AUTO_EXPIRED;
    }

    public boolean isIgnoreActive() {
        if (state != State.SUSPICIOUS_IGNORED) return false;
        // After a timed ignore lapses, the state stays SUSPICIOUS_IGNORED but this returns false.
        return ignoredUntil == -1L || System.currentTimeMillis() < ignoredUntil;
    }
}
