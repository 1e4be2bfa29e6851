package com.youth.picker.listener;

import com.youth.picker.entity.PickerData;

/**
 * Callbacks of PickerView: OnPickerClick after an item of the last level is picked,
 * OnPickerConfirmClick when the confirm button is pressed.
 */
public interface OnPickerClickListener {
    void OnPickerClick(PickerData data);

    void OnPickerConfirmClick(PickerData data);
}
