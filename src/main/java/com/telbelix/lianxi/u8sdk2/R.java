package com.telbelix.lianxi.u8sdk2;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int u8_btn_style;

    public static int u8_btn_white_style;

    public static int u8_dialog_corner_bg;

    public static int u8_view_bg_style;
  }

  public static final class id {
    private id() {}

    public static int u8_protocol_cancel;

    public static int u8_protocol_content;

    public static int u8_protocol_ok;

    public static int ying_ll_realname;
  }

  public static final class layout {
    private layout() {}

    public static int u8_protocol_confirm_layout;
  }

  public static final class style {
    private style() {}

    public static int u8_protocol_dialog;
  }
}
