package com.youth.picker;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youth.picker.entity.PickerData;
import com.youth.picker.listener.OnPickerClickListener;

/**
 * Popup from the bottom that picks one item per level: picking moves on to the next level's
 * list, a level tab goes back to that level, and after the last level the listener is told.
 */
public class PickerView extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final PickerData data;
    private final TextView[] tabs;
    private final ListView listView;
    private final ItemAdapter adapter = new ItemAdapter();
    private final int selectColor;
    private final int textColor;
    private OnPickerClickListener listener;
    private int level;
    private String[] items;

    public PickerView(Activity activity, PickerData data) {
        super(LayoutInflater.from(activity).inflate(R.layout.picker_view, null),
                ViewGroup.LayoutParams.MATCH_PARENT, data.getHeight(), true);
        this.data = data;
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimBottom);
        selectColor = activity.getResources().getColor(R.color.picker_select_text_color);
        textColor = activity.getResources().getColor(R.color.picker_text_color);

        View view = getContentView();
        tabs = new TextView[]{view.findViewById(R.id.mTextFirst), view.findViewById(R.id.mTextSecond),
                view.findViewById(R.id.mTextThird), view.findViewById(R.id.mTextFourth)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        view.findViewById(R.id.pickerConfirm).setOnClickListener(this);
        listView = view.findViewById(R.id.pickerList);
        listView.setEmptyView(view.findViewById(R.id.picker_list_empty_data));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void setOnPickerClickListener(OnPickerClickListener listener) {
        this.listener = listener;
    }

    /** Opens on the deepest level that the current selection reaches. */
    public void show(View parent) {
        int start = 0;
        while (start + 1 < PickerData.LEVELS && data.getText(start) != null && data.getDatas(start + 1) != null) {
            start++;
        }
        showLevel(start);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void showLevel(int level) {
        this.level = level;
        items = data.getDatas(level);
        adapter.notifyDataSetChanged();

        // tabs reach the current level and any picked levels below it
        int last = level;
        while (last + 1 < PickerData.LEVELS && data.getText(last) != null && data.getText(last + 1) != null) {
            last++;
        }
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = tabs[i];
            if (i > last) {
                tab.setVisibility(View.GONE);
                continue;
            }
            String text = data.getText(i);
            tab.setText(text != null ? text : "请选择");
            tab.setSelected(i == level);
            tab.setTextColor(i == level ? selectColor : textColor);
            tab.setVisibility(View.VISIBLE);
        }

        int pos = indexOf(data.getText(level));
        listView.setSelection(Math.max(pos, 0));
    }

    private int indexOf(String text) {
        if (items != null && text != null) {
            for (int i = 0; i < items.length; i++) {
                if (text.equals(items[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        data.select(level, items[position]);
        if (level + 1 < PickerData.LEVELS && data.getDatas(level + 1) != null) {
            showLevel(level + 1);
        } else {
            showLevel(level);
            listener.OnPickerClick(data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pickerConfirm) {
            listener.OnPickerConfirmClick(data);
            dismiss();
            return;
        }
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showLevel(i);
            }
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_textview, parent, false);
            }
            TextView textView = convertView.findViewById(R.id.data_text);
            boolean selected = items[position].equals(data.getText(level));
            textView.setText(items[position]);
            textView.setSelected(selected);
            textView.setTextColor(selected ? selectColor : textColor);
            return convertView;
        }
    }
}
