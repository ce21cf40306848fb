/*
 * Replaces WindowManagerGlobal's view list with an ArrayList subclass, so each root view added to
 * the process's windows is passed to AdClickAuditor.auditStack. The view goes with the stack of
 * the code that added it and the touched session id. init does its work once: it starts a
 * background HandlerThread, copies the existing views into the replacement, and sets it by
 * reflection. The stack is captured on the adding thread but audited on the background thread, so
 * the add itself stays short. Mutating methods, iterators and subList take a private lock, and
 * iterators and subList work on copies.
 */
package xyz.calretra.amps.tool.hook.hooker;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import xyz.calretra.amps.tool.AMPSLogUtil;
import xyz.calretra.amps.tool.hook.AdClickAuditor;

public class AmpsWindowHooker {
    private static final String TAG = "amps_WindowHooker";
    
    /**
     * Guarded by init's class lock and set only after the list is replaced; after a failure the
     * next init tries again and reuses the existing handler.
     */
    private static boolean isHooked = false;
    /**
     * Created on the first init and never quit; every audited add posts to it.
     */
    private static Handler sBackgroundHandler;

    public static synchronized void init() {
        if (isHooked) {
            return;
        }

        // 建立后台线程，用于异步处理耗时操作（审计堆栈）
        if (sBackgroundHandler == null) {
            HandlerThread handlerThread = new HandlerThread("amps-stack-auditor");
            handlerThread.start();
            sBackgroundHandler = new Handler(handlerThread.getLooper());
        }

        try {
            Class<?> wmgClass = Class.forName("android.view.WindowManagerGlobal");
            Object wmgInstance = wmgClass.getMethod("getInstance").invoke(null);

            Field viewsField = wmgClass.getDeclaredField("mViews");
            viewsField.setAccessible(true);

            // 反射获取原始的 mViews 列表 (通常是 ArrayList)
            ArrayList<View> originalViews = (ArrayList<View>) viewsField.get(wmgInstance);
            
            // With no existing list there is nothing to copy or replace, so isHooked stays false.
            if (originalViews == null) {
                AMPSLogUtil.e(TAG, "init: original mViews is null, abort hook");
                return;
            }

            // 用代理列表替换原始列表
            viewsField.set(wmgInstance, new ArrayList<View>(originalViews) {
                // Taken by each override below, so adds, removes and the copies made for iteration
                // do not interleave.
                private final Object mLock = new Object();


                // 定义一个安全的审计方法，避免重复的 try-catch 代码
                private void auditViewAdd(final View view) {
                    try {
                        // 无监听器直接跳过，减少性能损耗
                        if (!AdClickAuditor.hasRegistrations()) {
                            // With no listener registered, nothing is captured or posted.
                            return;
                        }
                        
                        // 在当前线程捕获堆栈快照
                        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        // 捕获当前的 TouchedSessionId (确保在切换线程前拿到最新值)
                        final String currentSessionId = AdClickAuditor.getTouchedSessionId();

                        // The stack and session id are captured before posting, because on the
                        // background thread the stack would be that thread's own and the session
                        // id could already have changed.
                        if (sBackgroundHandler != null) {
                            sBackgroundHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Errors in the audit are logged on the background thread
                                        // and never reach the code adding the window.
                                        AdClickAuditor.auditStack(view, stack, currentSessionId);
                                    } catch (Throwable t) {
                                        // 后台线程的异常仅打印，不影响主业务
                                        Log.e(TAG, "auditStack error: " + t.getMessage(), t);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        AMPSLogUtil.e(TAG, "auditViewAdd exception: " + e.getClass().getName() + ": " + e.getMessage());
                    }
                }

                @Override
                public boolean add(View object) {
                    synchronized (mLock) {
                        // The audit only captures and posts, and its exceptions are caught, so the
                        // add always goes ahead.
                        auditViewAdd(object);
                        return super.add(object);
                    }
                }

                @Override
                public void add(int index, View object) {
                    synchronized (mLock) {
                        auditViewAdd(object);
                        super.add(index, object);
                    }
                }

                @Override
                public boolean addAll(Collection<? extends View> collection) {
                    synchronized (mLock) {
                        // Each view is audited separately, so adding three views posts three
                        // audits.
                        for (View v : collection) auditViewAdd(v);
                        return super.addAll(collection);
                    }
                }

                @Override
                public boolean addAll(int index, Collection<? extends View> collection) {
                    synchronized (mLock) {
                        for (View v : collection) auditViewAdd(v);
                        return super.addAll(index, collection);
                    }
                }

                @Override
                public View set(int index, View object) {
                    synchronized (mLock) {
                        // Replacing a slot counts as adding the new view, so it is audited too.
                        auditViewAdd(object);
                        return super.set(index, object);
                    }
                }

                @Override
                public boolean remove(Object object) {
                    synchronized (mLock) {
                        return super.remove(object);
                    }
                }

                @Override
                public View remove(int index) {
                    synchronized (mLock) {
                        return super.remove(index);
                    }
                }

                @Override
                public boolean removeAll(Collection<?> collection) {
                    synchronized (mLock) {
                        return super.removeAll(collection);
                    }
                }

                @Override
                public void clear() {
                    synchronized (mLock) {
                        super.clear();
                    }
                }

                @Override
                public Iterator<View> iterator() {
                    // The copy is taken under the lock, so iteration sees a snapshot; removing
                    // through the iterator changes only the copy.
                    synchronized (mLock) {
                        // 返回副本的迭代器，避免并发修改异常
                        return new ArrayList<>(this).iterator();
                    }
                }

                @Override
                public ListIterator<View> listIterator() {
                    synchronized (mLock) {
                        // Like iterator, a snapshot copy; set or add through it never reaches this
                        // list.
                        return new ArrayList<>(this).listIterator();
                    }
                }

                @Override
                public ListIterator<View> listIterator(int index) {
                    synchronized (mLock) {
                        // Same snapshot copy, positioned at index, which must lie between 0 and
                        // size.
                        return new ArrayList<>(this).listIterator(index);
                    }
                }

                @Override
                public List<View> subList(int fromIndex, int toIndex) {
                    synchronized (mLock) {
                        // Returns a detached copy rather than a view, so writes to it do not
                        // change this list.
                        return new ArrayList<>(super.subList(fromIndex, toIndex));
                    }
                }
            });
            
            // Set only after the replacement list is in place, so a failure above leaves it false.
            isHooked = true;
        } catch (ClassNotFoundException e) {
            AMPSLogUtil.e(TAG, "init: WindowManagerGlobal class not found: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            AMPSLogUtil.e(TAG, "init: mViews field not found: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            AMPSLogUtil.e(TAG, "init: getInstance method not found: " + e.getMessage());
        } catch (Throwable t) {
            AMPSLogUtil.e(TAG, "init: WindowManagerGlobal hook failed: " + t.getClass().getName() + ": " + t.getMessage());
        }
    }

    public static boolean isHooked() {
        return isHooked;
    }
}
