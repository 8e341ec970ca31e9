package com.privetor.pdf.document.scanner.cmscanner.freescan.utils;

import android.app.Activity;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;

/**
 * Lazy, thread-safe singleton: InstanceHolder is loaded, and the instance created, only on the
 * first getInstance call.
 */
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
        return InstanceHolder.instance;
    }

    /**
     * Returns a built dialog; the caller shows and dismisses it.
     */
    public d.a.a.f_2 createLoadingDialog(Activity activity) {
        d.a.a.f_2.d_2 builder = new d.a.a.f_2.d_2(activity);
        builder.f(R.layout.lottie_anim_dialog, false);
        return builder.a();
    }

    /**
     * Returns the builder rather than a dialog, so callers can attach OK and cancel handlers
     * before building it.
     */
    public d.a.a.f_2.d_2 createOverwriteDialog(Activity activity) {
        d.a.a.f_2.d_2 builder = new d.a.a.f_2.d_2(activity);
        builder.s(R.string.warning);
        builder.c(R.string.overwrite_message);
        builder.p(android.R.string.ok);
        builder.l(android.R.string.cancel);

        return builder;
    }
}
