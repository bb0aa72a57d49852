/*
 * Base for screens that replaces renderBlurredBackground with an empty method, so no blur is drawn
 * behind them.
 */
package br.com.calmenia.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class NoBlurScreen extends Screen {
    protected NoBlurScreen(Component title) { super(title); }
    @Override protected void renderBlurredBackground(float partialTick) { /* sem desfoque de fundo */ }
}
