package com.youth.picker;

public final class R {

	private R(){}

	public static final class drawable {

		private drawable() {
		}

		public static final int picker_close = 2131230916;

		public static final int tab_indicator = 2131230933;

		public static final int tab_indicator_selector = 2131230934;

		public static final int text_selecter = 2131230936;

		public static final int white_background = 2131230954;

	}

	public static final class string {

		private string() {
		}

		public static final int text_no_song= 2131886149;


	}

	public static final class style {

		private style() {
		}

		public static final int AnimBottom = 2131951618;
	}

	public static final class anim {

		private anim() {
		}

		public static final int slide_in_from_bottom= 2130772002;


		public static final int slide_out_to_bottom = 2130772010;
	}

	public static final class id {
		
		private id(){}

		public static final int data_text = 2131296412;

		public static final int empty_data_hints= 2131296441;
		
		public static final int groupSelect = 2131296475;
		
		public static final int mTextFirst = 2131296533;
		
		public static final int mTextFourth = 2131296534;
		
		public static final int mTextSecond = 2131296535;
		
		public static final int mTextThird = 2131296536;
		
		public static final int pickerConfirm = 2131296628;

		public static final int pickerList= 2131296629;

		public static final int pickerTitleName = 2131296630;

		public static final int picker_list_empty_data = 2131296647;
		
		

	}

	public static final class layout {
		
		private layout(){}

		public static final int data_textview = 2131492905;
		
		

		public static final int picker_view = 2131492970;
	}

	public static final class color {
		
		private color() {
		}
		
		public static final int picker_border_color = 2131099767;

		public static final int picker_select_text_color = 2131099768;

		public static final int picker_text_color = 2131099769;

		public static final int picker_title_text_color = 2131099770;

	}
	
}
