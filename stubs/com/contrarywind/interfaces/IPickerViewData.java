// Stand-in for the Android-PickerView library: an item that names its own text in a wheel.
package com.contrarywind.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}
