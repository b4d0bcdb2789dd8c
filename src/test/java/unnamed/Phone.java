package unnamed;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs unnamed.GameMIDlet in MicroEmulator's headless phone inside the test JVM and presses its
 * keys. The MIDlet's classes come from the emulator's class loader, so the running objects are
 * read through reflection, by field name.
 */
final class Phone {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6,
      SOFT_RIGHT = -7;

  /** The MenuScreen the splash built: it holds the game screen and the assets. */
  static Object menu;

  private Phone() {
  }

  /** Starts the MIDlet on a phone with the given record store kind and waits for the menu. */
  static void start(String rms) {
    Headless.main(new String[] { "--rms", rms, "unnamed.GameMIDlet" });
    waitFor("the menu", () -> name(component()).equals("MenuScreen"));
    menu = component();
  }

  /** The current screen, or null while a MIDlet is between end and start and has no display. */
  static Object canvas() {
    MIDletAccess access = MIDletBridge.getMIDletAccess();
    DisplayAccess display = access == null ? null : access.getDisplayAccess();
    return display == null ? null : display.getCurrent();
  }

  static Object component() {
    Object canvas = canvas();
    return canvas == null ? null : get(canvas, "component");
  }

  static Object game() {
    return get(menu, "game");
  }

  static Object assets() {
    return get(menu, "assets");
  }

  static String name(Object o) {
    return o == null ? "" : o.getClass().getSimpleName();
  }

  /** Presses and releases a key, and returns once the phone has handled it. */
  static void press(int... codes) {
    // Held once: a key that ends the MIDlet clears its display access while the key is handled.
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    for (int code : codes) {
      display.keyPressed(code);
      display.keyReleased(code);
    }
    // The second round runs after the repaint that handling the keys asked for.
    for (int round = 0; round < 2; round++) {
      CountDownLatch done = new CountDownLatch(1);
      Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
      try {
        done.await(5, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  static void waitFor(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      sleep(20);
    }
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  /** The game's state number. */
  static int state() {
    return (Integer) get(game(), "state");
  }

  static void waitForState(int state) {
    waitFor("game state " + state, () -> state() == state);
  }

  /** Calls a method by name on a running object; arguments are matched by count. */
  static Object call(Object target, String method, Object... args) {
    return invoke(target.getClass(), target, method, args);
  }

  /** Calls a static method of the build's own classes (not the running MIDlet's). */
  static Object callStatic(Class<?> type, String method, Object... args) {
    return invoke(type, null, method, args);
  }

  private static Object invoke(Class<?> type, Object target, String method, Object... args) {
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        if (m.getName().equals(method) && m.getParameterCount() == args.length) {
          try {
            m.setAccessible(true);
            return m.invoke(target, args);
          } catch (Exception e) {
            throw new AssertionError(e);
          }
        }
      }
    }
    throw new AssertionError("no method " + method);
  }

  static Object get(Object target, String field) {
    try {
      return field(target, field).get(target);
    } catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
  }

  static void set(Object target, String field, Object value) {
    try {
      field(target, field).set(target, value);
    } catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
  }

  private static Field field(Object target, String name) {
    for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new AssertionError("no field " + name);
  }

  /** The colour the phone's screen shows at x, y. */
  static int pixel(int x, int y) {
    J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
    return ((BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage())
        .getRGB(x, y) & 0xffffff;
  }

  /** True when the screen row y holds a pixel of the colour between x0 and x1. */
  static boolean rowHas(int y, int x0, int x1, int colour) {
    for (int x = x0; x < x1; x++) {
      if (pixel(x, y) == colour) {
        return true;
      }
    }
    return false;
  }
}
