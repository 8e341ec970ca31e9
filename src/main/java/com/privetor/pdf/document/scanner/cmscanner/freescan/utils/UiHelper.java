package com.privetor.pdf.document.scanner.cmscanner.freescan.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

/**
 * Lazy, thread-safe singleton through the holder class. It keeps no state, so callers from any
 * activity can share it.
 */
public class UiHelper {

  /**
   * Holder de la instancia única de <code>UiHelper</code>.
   */
  private static class InstanceHolder {

    /**
     * Instancia única de <code>UiHelper</code>.
     */
    static final UiHelper instance = new UiHelper();
  }

  /**
   * Deshabilitado constructor por defecto.
   */
  private UiHelper() {
    // Deshabilitado constructor por defecto.
  }

  /**
   * Retorna la única instancia de <code>UiHelper</code>.
   *
   * @return instancia única.
   */
  public static UiHelper getInstance() {
    return InstanceHolder.instance;
  }

  public Snackbar createSnackbar(Activity activity, int stringId) {
    // A null activity fails here with NullPointerException rather than later in the view lookup.
    // The snackbar is anchored on the content root.
    Activity checkedActivity = Objects.requireNonNull(activity);
    View container = checkedActivity.findViewById(android.R.id.content);
    return Snackbar.make(container, stringId, 0);
  }

  public void hideKeyboard(Activity activity) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(
        Context.INPUT_METHOD_SERVICE);
    View view = activity.getCurrentFocus();
    // Without a focused view, a new detached View is used. Its window token is null, so nothing is
    // hidden, but the call does not throw.
    if (view == null) {
      view = new View(activity);
    }
    if (imm != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }


  /**
   * Indica si un {@link CharSequence} es nulo o blanco.
   *
   * @param data a validar.
   * @return <code>true</code> si es nulo o está en blanco.
   */
  public boolean isBlank(CharSequence data) {
    // Whitespace-only text counts as blank: "  " is blank, " a " is not. trim only strips
    // characters up to U+0020.
    return data == null || data.toString().trim().equals("");
  }

  /**
   * Indica si un {@link CharSequence} NO es nulo NI está en blanco.
   *
   * @param data a validar.
   * @return <code>true</code> si no es nulo NI está en blanco.
   */
  public boolean isNotBlank(CharSequence data) {
    return data != null && !data.toString().trim().equals("");
  }

  public void showSnackbarById(Activity activity, int stringId) {
    View container = Objects.requireNonNull(activity).findViewById(android.R.id.content);
    Snackbar.make(container, stringId, 0).show();
  }

  public void showSnackbarText(Activity activity, String text) {
    View container = Objects.requireNonNull(activity).findViewById(android.R.id.content);
    Snackbar.make(container, text, 0).show();
  }

  public String getExternalFilesDirPath(Context context) {
    // When storage is unavailable the directory is null, and String.valueOf turns it into the text
    // "null" rather than a null reference.
    return String.valueOf(context.getExternalFilesDir(null));
  }
}
