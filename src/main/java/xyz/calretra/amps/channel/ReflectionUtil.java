/*
 * Reflection helpers that read fields, private ones included, by name or by declared type while
 * walking up the class hierarchy. Debug helpers log field names and dump view trees through the
 * log utility. Field lookups report every failure as null instead of throwing, so a null result
 * can mean a missing field, a refused access or a field whose value is null. printViewTree() reads
 * the window manager's internal root-view list and prints each root through printViewTree(View).
 */
package xyz.calretra.amps.channel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xyz.calretra.amps.init.AMPSActivityLifecycleCallback;
import xyz.calretra.amps.tool.AMPSLogUtil;
import xyz.calretra.amps.tool.hook.AMPSHookActivity;

public class ReflectionUtil {
    private static final String TAG = "ReflectionUtil";

    /**
     * Collects declared fields, static ones included, from the object's class upward, with
     * subclass fields first. A null target gives an empty list.
     */
    public static List<Field> getAllFields(Object target) {
        List<Field> fieldList = new ArrayList<>();
        if (null != target) {
            /**
             * 先遍历该类的所有字段
             * 再递归获取父类中的字段
             *
             */
            Class<?> loopClass = target.getClass();


            // 重点：循环获取父类的所有字段
            do {
                Field[] fields = loopClass.getDeclaredFields();
                fieldList.addAll(Arrays.asList(fields));
                // The do-while always reads the starting class. The walk then stops before the
                // first superclass whose name starts with android, so fields of framework base
                // classes are left out.
                loopClass = loopClass.getSuperclass();
                // 父类不为 null 且类名不以 "android" 开头时继续往上找
                // loopClass != null 保证了循环不会超过 Object
            } while (loopClass != null && !loopClass.getName().startsWith("android"));
        }
        return fieldList;
    }


    public static Field getDeclaredFieldRecursive(Class<?> clazz, String fieldName) {
        return getDeclaredFieldRecursive(clazz, fieldName, false);
    }


    /**
     * 递归查找并获取 Field 对象
     *
     * @param clazz         起始类
     * @param fieldName     字段名
     * @param skipFirstSelf true 表示跳过当前 clazz，直接从父类开始找
     */
    public static Field getDeclaredFieldRecursive(Class<?> clazz, String fieldName, boolean skipFirstSelf) {
        // With skipFirstSelf the search starts at the superclass, and a class without one yields
        // null at once.
        Class<?> currentClass = skipFirstSelf ? clazz.getSuperclass() : clazz;

        while (currentClass != null) {
            try {
                // The nearest declaration wins, so a subclass field hides a same-named superclass
                // field. A missing field moves the search one class up until the hierarchy ends.
                return currentClass.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                currentClass = currentClass.getSuperclass();
            }
        }
        return null;
    }

    /**
     * 核心动态取值方法
     *
     * @param target        目标实例
     * @param fieldName     字段名
     * @param skipFirstSelf true 表示跳过对象自身类的属性，直接读取父类属性
     */
    public static Object getNestedFieldValue(Object target, String fieldName, boolean skipFirstSelf) {
        if (target == null || fieldName == null) {
            return null;
        }

        try {
            // 1. 递归查找 Field 对象
            Field field = getDeclaredFieldRecursive(target.getClass(), fieldName, skipFirstSelf);

            // Lookup and access failures are swallowed by the empty catch, so every failure path
            // ends in the null return below.
            if (field != null) {
                // 2. 设置可访问以绕过 private 权限
                field.setAccessible(true);
                // 3. 对目标实例调用 get 方法获取具体值
                return field.get(target);
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * 核心取值方法
     */
    public static Object getNestedFieldValue(Object target, String fieldName) {
        return getNestedFieldValue(target, fieldName, false);
    }

    /**
     * 递归查找类型匹配的字段并返回其值
     * @param target 要检查的对象
     * @param targetInterfaceName 要查找的类或接口名称
     * @return 找到的字段值，如果没找到则返回 null
     */
    public static Object getValueByClassName(Object target, String targetInterfaceName) {
        // Any null or empty argument returns null before any reflection starts.
        if (target == null || targetInterfaceName == null || targetInterfaceName.isEmpty()) {
            return null;
        }

        try {
            // 1. 获取目标类型的 Class 对象
            Class<?> targetInterface = Class.forName(targetInterfaceName);

            // 2. 从对象所属的类开始
            Class<?> currentClass = target.getClass();

            // 3. 递归遍历类层级
            while (currentClass != null) {
                // 获取当前类所有的字段
                Field[] fields = currentClass.getDeclaredFields();

                for (Field field : fields) {
                    // 4. 检查字段的类型是否为目标类型或其子类、实现类
                    Class<?> fieldType = field.getType();
                    // Matching uses the field's declared type, not the runtime type of its value,
                    // so a field declared as Object that holds a matching instance is skipped. The
                    // first assignable field is returned even if its value is null. Fields are
                    // visited in whatever order getDeclaredFields reports.
                    if (targetInterface.isAssignableFrom(fieldType)) {
                        field.setAccessible(true);
                        return field.get(target); // 返回具体的对象实例
                    }
                }
                // 递归到父类
                currentClass = currentClass.getSuperclass();
            }
        } catch (ClassNotFoundException e) {
            // 目标类不存在
        } catch (IllegalAccessException e) {
            // 权限不足
        }

        // Reached when the type cannot be loaded, when no field in the hierarchy matches, or when
        // access is refused.
        return null;
    }



    /**
     * 获取对象的指定名称的属性值
     *
     * @param target 要检查的对象
     * @param targetFieldName 要查找的属性值名称
     * @return 找到的属性值对象，如果没找到则返回 null
     */
    public static Object getValueByFieldName(Object target, String targetFieldName) {
        // Any null or empty argument returns null before the hierarchy walk.
        if (target == null || targetFieldName == null || targetFieldName.isEmpty()) {
            return null;
        }

        // 从对象所属的类开始
        Class<?> currentClass = target.getClass();

        // 递归遍历类层级
        while (currentClass != null) {
            // Both a missing field and a refused access move the search to the superclass. An
            // inaccessible subclass field can therefore be passed over in favour of a same-named
            // superclass field.
            try {
                // 尝试获取字段，如果字段不存在，getDeclaredField 会抛出 NoSuchFieldException
                Field field = currentClass.getDeclaredField(targetFieldName);

                // 允许访问私有字段
                field.setAccessible(true);

                // 返回具体的属性值
                return field.get(target);

            } catch (NoSuchFieldException | IllegalAccessException e) {
                // 当前类没找到或无法访问该字段，递归到父类继续查找
                currentClass = currentClass.getSuperclass();
            }
        }

        // 遍历完整个类层级（包括 Object 类）仍未找到
        return null;
    }


    /**
     * Logs only the fields declared by the object's own class, not inherited ones.
     */
    public static void printFieldsName(Object targetObj) {
        if (targetObj == null)
            return;
        Class<?> loopClass = targetObj.getClass();

        // 只打印当前类声明的字段
        Field[] baseFields = loopClass.getDeclaredFields();
        for (Field field : baseFields) {
            AMPSLogUtil.d(TAG, "fieldName:" + field + " | " + field.getName());
        }
    }


    /**
     * Reads the view's non-public listener holder and reports whether a click listener is stored
     * there. Any reflection failure, such as the method or field not existing, is printed and
     * reported as false.
     */
    public static boolean hasClickListener(View view) {
        try {
            // 通过 getListenerInfo 获取 View 的内部类 ListenerInfo
            Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object listenerInfo = getListenerInfo.invoke(view);

            // A missing listener holder means no listener of any kind has been set on the view.
            if (listenerInfo == null) return false;

            // 获取 mOnClickListener 字段
            Field mOnClickListenerField = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            mOnClickListenerField.setAccessible(true);
            View.OnClickListener listener = (View.OnClickListener) mOnClickListenerField.get(listenerInfo);

            return listener != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 递归打印 View 树
     */
    private static void printViewTree(View view, int level) {
        // Each level of depth adds two spaces, so a grandchild is indented by four.
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < level; i++) {
            prefix.append("  ");
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            AMPSLogUtil.d(TAG, prefix + "↳ " + view + " | " + view.getId() + " | " + textView.getText());
        } else {
            AMPSLogUtil.d(TAG, prefix + "↳ " + view + " | " + view.getId());
        }
        // Children are printed depth-first in index order, with one recursion per nesting level.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                printViewTree(group.getChildAt(i), level + 1);
            }
        }
    }

    public static void printViewTree(View view) {
        printViewTree(view, 0);
    }

    public static void printViewTree() {
        try {
            // Falls back to the hook-tracked top activity when the lifecycle tracker has none.
            Activity topActivity = AMPSActivityLifecycleCallback.getInstance().getTopActivity();
            if (topActivity == null) {
                topActivity = AMPSHookActivity.getTopActivity();
            }
            Class<?> windowManagerImplClass = Class.forName("android.view.WindowManagerImpl");
            Field mViewsField = null;
            // The mGlobal field of the window manager class holds the object whose mViews list is
            // read below as the root views to print.
            Field mGlobalField = windowManagerImplClass.getDeclaredField("mGlobal");
            mGlobalField.setAccessible(true);

            // The activity's window manager must be an instance of the class whose field was
            // looked up. Any exception in this sequence is caught and printed below, which ends
            // the dump.
            Object mGlobal = mGlobalField.get(topActivity.getWindowManager());
            if (mGlobal == null)
                return;

            mViewsField = mGlobal.getClass().getDeclaredField("mViews");
            mViewsField.setAccessible(true);
            List<View> viewsList = (List<View>) mViewsField.get(mGlobal);
            if (viewsList == null || viewsList.isEmpty())
                return;
            for (View rootView : viewsList) {
                printViewTree(rootView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
