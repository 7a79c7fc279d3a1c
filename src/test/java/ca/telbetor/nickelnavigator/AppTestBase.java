package ca.telbetor.nickelnavigator;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Every test starts the app from MainActivity with a fresh GlobalSingleton and the food log as
 * the chosen section; both are static in the app.
 */
public abstract class AppTestBase {

    @Before
    public void resetStaticState() throws Exception {
        setStatic(GlobalSingleton.class, "instance", null);
        setStatic(MainActivity.class, "CURRENT_TAG", "foodlog");
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static MainActivity startApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        return controller.setup().get();
    }
}
