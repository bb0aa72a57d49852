/*
 * Keeps persistent world-level medical data in the overworld's data storage under one file name.
 * It holds a patient record per player UUID, the set of UUIDs granted the doctor role, and a
 * counter that hands out report IDs. get loads or creates the single instance, and the mutators
 * call setDirty so that the game writes the data back through save. changed() lets code that edits
 * a PatientRecord taken from patient() mark the store dirty, since the record itself has no link
 * back to this store.
 */
package br.com.calmenia.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class MedicalSavedData extends SavedData {
    private static final String FILE_NAME = "hollow_medical";
    private final Map<UUID, PatientRecord> patients = new HashMap<>();
    private final Set<UUID> doctors = new HashSet<>();
    private long nextReportId = 1L;

    public static MedicalSavedData get(MinecraftServer server) {
        // Returns the cached instance if there is one, otherwise reads the file through load,
        // otherwise builds an empty store.
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(MedicalSavedData::new, MedicalSavedData::load), FILE_NAME);
    }

    /**
     * Repeated calls return the same mutable record, and only creating a new record marks the
     * store dirty.
     */
    public PatientRecord patient(UUID id) {
        PatientRecord existing = patients.get(id);
        if (existing != null) return existing;
        PatientRecord created = new PatientRecord(id);
        patients.put(id, created);
        setDirty();
        return created;
    }

    public boolean isDoctor(ServerPlayer player) {
        // A player with permission level 2 or higher counts as a doctor whether or not they are in
        // the set, so setDoctor(id, false) does not remove the role from such a player.
        return player.hasPermissions(2) || doctors.contains(player.getUUID());
    }

    public void setDoctor(UUID playerId, boolean doctor) {
        if (doctor) doctors.add(playerId); else doctors.remove(playerId);
        setDirty();
    }

    public long nextReportId() {
        // The post-increment returns the current value and then advances it, so the first ID from
        // a fresh store is 1, the next is 2, and so on.
        long id = nextReportId++;
        setDirty();
        return id;
    }

    public void changed() { setDirty(); }

    public static MedicalSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        MedicalSavedData data = new MedicalSavedData();
        // A missing key reads as 0, and Math.max raises it to 1, so IDs never start at 0.
        data.nextReportId = Math.max(1L, tag.getLong("NextReportId"));
        ListTag patients = tag.getList("Patients", Tag.TAG_COMPOUND);
        for (int i = 0; i < patients.size(); i++) {
            CompoundTag p = patients.getCompound(i);
            // Entries without a UUID are skipped rather than failing the whole load.
            if (p.hasUUID("Uuid")) data.patients.put(p.getUUID("Uuid"), PatientRecord.load(p.getCompound("Record")));
        }
        ListTag doctors = tag.getList("Doctors", Tag.TAG_COMPOUND);
        for (int i = 0; i < doctors.size(); i++) {
            CompoundTag d = doctors.getCompound(i);
            if (d.hasUUID("Uuid")) data.doctors.add(d.getUUID("Uuid"));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Each doctor UUID is wrapped in its own compound, so load can read both lists as compound
        // lists.
        tag.putLong("NextReportId", nextReportId);
        ListTag patientList = new ListTag();
        patients.forEach((id, record) -> {
            CompoundTag p = new CompoundTag();
            p.putUUID("Uuid", id);
            p.put("Record", record.save());
            patientList.add(p);
        });
        tag.put("Patients", patientList);
        ListTag doctorList = new ListTag();
        for (UUID uuid : doctors) {
            CompoundTag d = new CompoundTag();
            d.putUUID("Uuid", uuid);
            doctorList.add(d);
        }
        tag.put("Doctors", doctorList);
        return tag;
    }
}
