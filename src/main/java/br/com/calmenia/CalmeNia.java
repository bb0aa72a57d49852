/*
 * Mod entry point whose constructor does all setup at load time. It first registers data
 * components and items on the mod bus and adds the network-payload and creative-tab listeners
 * there. It then hooks command registration, two server-tick handlers and the item-finished, fall
 * and login/logout handlers on the game event bus. Last, it readies the five config classes and
 * logs their files.
 */
package br.com.calmenia;

import br.com.calmenia.command.MedicalCommands;
import br.com.calmenia.config.DiseaseAcquisitionConfig;
import br.com.calmenia.config.DiseaseEffectsConfig;
import br.com.calmenia.config.DiseaseSoundConfig;
import br.com.calmenia.config.MinigameConfig;
import br.com.calmenia.config.RingProtectionConfig;
import br.com.calmenia.disease.DiseaseTicker;
import br.com.calmenia.disease.NaturalDiseaseSystem;
import br.com.calmenia.network.MedicalNetwork;
import br.com.calmenia.registry.MedicalCreativeTab;
import br.com.calmenia.registry.ModDataComponents;
import br.com.calmenia.registry.ModItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(CalmeNia.MOD_ID)
public final class CalmeNia {
    public static final String MOD_ID = "calmenia";
    public static final String VERSION = "0.9.1";
    public static final Logger LOGGER = LoggerFactory.getLogger("CalmeNia");

    public CalmeNia(IEventBus modBus, ModContainer modContainer) {
        ModDataComponents.DATA_COMPONENTS.register(modBus);
        ModItems.ITEMS.register(modBus);
        modBus.addListener(MedicalNetwork::registerPayloads);
        modBus.addListener(MedicalCreativeTab::onBuildContents);

        // These listeners go on NeoForge.EVENT_BUS, which carries gameplay events, unlike the mod
        // bus above; DiseaseTicker and NaturalDiseaseSystem both listen to the server tick, so two
        // handlers run on it.
        NeoForge.EVENT_BUS.addListener(MedicalCommands::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(DiseaseTicker::onServerTick);
        NeoForge.EVENT_BUS.addListener(NaturalDiseaseSystem::onServerTick);
        NeoForge.EVENT_BUS.addListener(NaturalDiseaseSystem::onItemFinished);
        NeoForge.EVENT_BUS.addListener(NaturalDiseaseSystem::onFall);
        NeoForge.EVENT_BUS.addListener(NaturalDiseaseSystem::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(NaturalDiseaseSystem::onPlayerLoggedOut);

        // Each config is readied before its file() value is read for the log line below.
        MinigameConfig.ensureCreated();
        DiseaseEffectsConfig.ensureCreated();
        DiseaseAcquisitionConfig.ensureCreated();
        DiseaseSoundConfig.ensureCreated();
        RingProtectionConfig.ensureCreated();
        LOGGER.info("Hollow Medical v{} inicializado. Minigames: {} | Doencas: {} | Contagio: {} | Sons: {} | Aneis: {}", VERSION, MinigameConfig.file(), DiseaseEffectsConfig.file(), DiseaseAcquisitionConfig.file(), DiseaseSoundConfig.file(), RingProtectionConfig.file());
    }
}
