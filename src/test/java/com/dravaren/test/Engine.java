package com.dravaren.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game engine as the tests see it: each shadow of a project `native` method records the call
 * here, by method name and arguments.
 */
public final class Engine
{
    private static final List<Object[]> s_Calls = new ArrayList<>();

    private Engine() {}

    public static void record(String method, Object... args)
    {
        Object[] call = new Object[args.length + 1];
        call[0] = method;
        System.arraycopy(args, 0, call, 1, args.length);
        s_Calls.add(call);
    }

    /**
     * The arguments of each call of the method, oldest first.
     */
    public static List<Object[]> calls(String method)
    {
        List<Object[]> calls = new ArrayList<>();
        for (Object[] call : s_Calls)
            if (call[0].equals(method))
                calls.add(Arrays.copyOfRange(call, 1, call.length));
        return calls;
    }

    /**
     * The arguments of the method's latest call; fails when it was never called.
     */
    public static Object[] last(String method)
    {
        List<Object[]> calls = calls(method);
        if (calls.isEmpty())
            throw new AssertionError(method + " never reached the engine; it heard " + names());
        return calls.get(calls.size() - 1);
    }

    public static List<String> names()
    {
        List<String> names = new ArrayList<>();
        for (Object[] call : s_Calls)
            names.add((String) call[0]);
        return names;
    }

    public static void reset()
    {
        s_Calls.clear();
    }
}
