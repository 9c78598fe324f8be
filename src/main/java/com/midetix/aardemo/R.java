package com.midetix.aardemo;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int tw_splash_land = 0x7f06008c;

    private drawable() {
    }
  }

  public static final class id {
    public static int tw_img_splash = 0x7f0700d9;

    private id() {
    }
  }

  public static final class layout {
    public static int sh_splashactivity = 0x7f090055;

    private layout() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f0b0020;

    private string() {
    }
  }

  public static final class xml {
    public static int provider_paths = 0x7f0e0000;

    private xml() {
    }
  }
}
