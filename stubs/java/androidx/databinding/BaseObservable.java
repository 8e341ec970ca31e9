// Stand-in for androidx.databinding's BaseObservable (databinding-runtime is not served): AdsConfig and
// AdUnitIds extend it but notify nothing, so an empty base serves them.
package androidx.databinding;

/**
 * Empty here, unlike androidx's BaseObservable, which has notifyChange and notifyPropertyChanged.
 */
public class BaseObservable {
}
