/*
 * Builds Material Dialogs for a given activity through one shared instance. The loading dialog is
 * returned fully built from a custom layout. The overwrite warning is returned as an unbuilt
 * builder with its title, message and OK/Cancel already set, so the caller can attach click
 * handlers before building and showing it.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils;

import android.app.Activity;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;

public class DialogFactory {

    /**
     * Holder de la instancia única de <code>DialogFactory</code>.
     */
    private static class InstanceHolder {

        /**
         * Instancia única de <code>DialogFactory</code>.
         */
        static final DialogFactory instance = new DialogFactory();
    }

    /**
     * Deshabilitado constructor por defecto.
     */
    private DialogFactory() {
        // Deshabilitado constructor por defecto.
    }

    /**
     * Retorna la única instancia de <code>DialogFactory</code>.
     *
     * @return instancia única.
     */
    public static DialogFactory getInstance() {
        // The holder class is loaded only on the first call, so the instance is created lazily and
        // once, with the thread safety of class loading.
        return InstanceHolder.instance;
    }

    public com.afollestad.materialdialogs.MaterialDialog createLoadingDialog(Activity activity) {
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity);
        // false means the custom view is not wrapped in a scroll view.
        builder.customView(R.layout.lottie_anim_dialog, false);
        return builder.build();
    }

    public com.afollestad.materialdialogs.MaterialDialog.Builder createOverwriteDialog(Activity activity) {
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity);
        builder.title(R.string.warning);
        builder.content(R.string.overwrite_message);
        builder.positiveText(android.R.string.ok);
        builder.negativeText(android.R.string.cancel);

        return builder;
    }
}
