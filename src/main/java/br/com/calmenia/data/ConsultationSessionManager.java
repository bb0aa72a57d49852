/*
 * Tracks, in memory only, the exam steps and free-text procedures one doctor records for one
 * patient during a consultation, keyed by the pair of player UUIDs. Every public call except clear
 * goes through session(), which first purges sessions idle for more than thirty minutes and then
 * returns the pair's session or creates a blank one, so even a read can start a new session.
 * markExam and recordProcedure change the session and refresh its timestamp, status and
 * reportProcedures read it, and clear discards it.
 */
package br.com.calmenia.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class ConsultationSessionManager {
    /**
     * Thirty minutes, or 1,800,000 ms; a session idle longer than this is purged and replaced by a
     * blank one on the next access.
     */
    private static final long SESSION_TIMEOUT_MS = 30L * 60L * 1000L;
    private static final Map<Key, Session> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Record equality compares both UUIDs in order, so a session with doctor A and patient B is
     * separate from one with doctor B and patient A.
     */
    private record Key(UUID doctor, UUID patient) {}
    private static final class Session {
        boolean temperatureDone;
        boolean stethoscopeDone;
        boolean clinicalExamDone;
        long lastTouched = System.currentTimeMillis();
        final List<String> procedures = new ArrayList<>();
        void touch() { lastTouched = System.currentTimeMillis(); }
    }
    public static void begin(ServerPlayer doctor, ServerPlayer patient) { session(doctor, patient).touch(); }
    /**
     * Reading through session() does not refresh the timestamp, so status alone does not keep a
     * session alive; procedures come back joined with "; ", or as an empty string when none were
     * recorded.
     */
    public static Status status(ServerPlayer doctor, ServerPlayer patient) { Session s = session(doctor, patient); return new Status(s.temperatureDone, s.stethoscopeDone, s.clinicalExamDone, String.join("; ", s.procedures)); }
    public static void markExam(ServerPlayer doctor, ServerPlayer patient, String kind) {
        Session s = session(doctor, patient);
        // The clinical exam only counts once temperature and auscultation are done
        switch (kind) { case "thermometer" -> s.temperatureDone = true; case "stethoscope" -> s.stethoscopeDone = true; case "clinical_exam" -> { if (s.temperatureDone && s.stethoscopeDone) s.clinicalExamDone = true; } default -> {} }
        s.touch();
    }
    public static boolean clinicalExamUnlocked(ServerPlayer doctor, ServerPlayer patient) { Session s = session(doctor, patient); return s.temperatureDone && s.stethoscopeDone; }
    public static void recordProcedure(ServerPlayer doctor, ServerPlayer patient, String procedure) {
        // Null or blank text returns before session() runs, so it neither creates nor refreshes a
        // session.
        if (procedure == null || procedure.isBlank()) return;
        Session s = session(doctor, patient); s.procedures.add(clean(procedure)); s.touch();
    }
    public static String reportProcedures(ServerPlayer doctor, ServerPlayer patient) {
        Session s = session(doctor, patient); List<String> lines = new ArrayList<>();
        // Exam lines come first in a fixed order, then procedures in the order they were recorded;
        // with only the temperature done and one procedure "Curativo", the result is "Temperatura
        // aferida; Curativo".
        if (s.temperatureDone) lines.add("Temperatura aferida"); if (s.stethoscopeDone) lines.add("Ausculta com estetoscópio realizada"); if (s.clinicalExamDone) lines.add("Exame clínico realizado"); lines.addAll(s.procedures);
        return lines.isEmpty() ? "Nenhum procedimento registrado nesta consulta" : String.join("; ", lines);
    }
    /**
     * Removes the entry directly, without running the expiry purge.
     */
    public static void clear(ServerPlayer doctor, ServerPlayer patient) { SESSIONS.remove(new Key(doctor.getUUID(), patient.getUUID())); }
    // Returns the live session for the pair, replacing it with a fresh one once it has timed out
    private static Session session(ServerPlayer doctor, ServerPlayer patient) { cleanupExpired(); Key key = new Key(doctor.getUUID(), patient.getUUID()); Session existing = SESSIONS.get(key); if (existing != null && System.currentTimeMillis() - existing.lastTouched <= SESSION_TIMEOUT_MS) return existing; Session fresh = new Session(); SESSIONS.put(key, fresh); return fresh; }
    private static void cleanupExpired() { long now = System.currentTimeMillis(); SESSIONS.entrySet().removeIf(entry -> now - entry.getValue().lastTouched > SESSION_TIMEOUT_MS); }
    /**
     * Line breaks become spaces and the trimmed text is cut to 180 characters, so a 250-character
     * procedure keeps its first 180.
     */
    private static String clean(String value) { String s = value.replace('\n', ' ').replace('\r', ' ').trim(); return s.length() <= 180 ? s : s.substring(0, 180); }
    /**
     * A snapshot of the flags at the time of the call; clinicalExamUnlocked applies the same rule
     * as the manager method of that name.
     */
    public record Status(boolean temperatureDone, boolean stethoscopeDone, boolean clinicalExamDone, String procedures) { public boolean clinicalExamUnlocked() { return temperatureDone && stethoscopeDone; } }
    private ConsultationSessionManager() {}
}
