package xyz.calretra.amps.channel;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import xyz.calretra.amps.report.model.request.HookAdInfoModel;

/**
 * Reads an ad object of a network without a reader of its own: its public no-argument getters,
 * sorted by what their names say (title, description, price or ecpm, image/video/icon, landing or
 * click URL, deep link).
 */
public class ChannelMaterialReader {
    public static List<HookAdInfoModel> read(Object adObject) {
        List<HookAdInfoModel> models = new ArrayList<>();
        if (adObject == null) {
            return models;
        }
        HookAdInfoModel model = new HookAdInfoModel();
        List<String> materials = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        List<String> deepLinks = new ArrayList<>();
        boolean found = false;
        for (Method method : adObject.getClass().getMethods()) {
            String name = method.getName().toLowerCase(Locale.ROOT);
            if (!name.startsWith("get") || method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            Object value;
            try {
                value = method.invoke(adObject);
            } catch (ReflectiveOperationException | RuntimeException e) {
                continue;
            }
            if (value == null) {
                continue;
            }
            if (name.contains("title") && value instanceof String) {
                model.setTitle((String) value);
            } else if (name.contains("desc") && value instanceof String) {
                model.setDesc((String) value);
            } else if ((name.contains("price") || name.contains("ecpm")) && value instanceof Number) {
                model.setPrice(((Number) value).intValue());
            } else if (name.contains("deeplink")) {
                addAll(value, deepLinks);
            } else if (name.contains("landing") || name.contains("clickurl")) {
                addAll(value, urls);
            } else if (name.contains("image") || name.contains("video") || name.contains("icon")) {
                addAll(value, materials);
            } else {
                continue;
            }
            found = true;
        }
        if (found) {
            model.setMaterialUrl(materials);
            model.setUrl(urls);
            model.setDeepLink(deepLinks);
            models.add(model);
        }
        return models;
    }

    private static void addAll(Object value, List<String> out) {
        if (value instanceof String && !((String) value).isEmpty()) {
            out.add((String) value);
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                if (item instanceof String) {
                    out.add((String) item);
                }
            }
        }
    }
}
