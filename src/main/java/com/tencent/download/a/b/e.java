/*
 * Runs work on an f-based pool whose queue is a PriorityBlockingQueue, wrapping each item in c so
 * the queue orders it by priority and by a global sequence number. Callers submit through a(work,
 * callback, priority), which defaults to e.b.a; a() returns one shared instance created on first
 * use. a(Comparable) finds waiting items whose wrapped work compares equal, then re-queues them
 * with e.b.b's settings and a fresh sequence number.
 */
package com.tencent.download.a.b;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 带有优先级的线程池。
 */
@SuppressWarnings("rawtypes")
public final class e extends f {
    static final class a {
        public static final e a = new e();
    }

    static final class c<T> implements f.a<T>, Comparable {

        /**
         * Counter shared by every c; each wrap takes the next number, e.g. 0, then 1, giving
         * insertion order.
         */
        private static final AtomicLong a = new AtomicLong(0);

        private final f.a<T> b;
        private int c;
        private boolean d;
        private long e;

        public c(f.a<T> work, int priority, boolean fifo) {
            b = work;
            c = priority;
            d = fifo;
            e = a.getAndIncrement();
        }

        @Override
        public final T a(f.b ctx) {
        	try {
	            String mname = Thread.currentThread().getName();
	            // With no " sub:" in the name, indexOf gives -1 and the prefix is the first four
	            // characters; a shorter name throws and the catch keeps the name.
	            String prefix = mname.substring(0, mname.indexOf(" sub:") + 5);
	            Thread.currentThread().setName(prefix + b.getClass().toString());
        	} catch (Exception ex) {
        		// ignore
        	}
            return b.a(ctx);
        }

        public final void a() {
            e = a.getAndIncrement();
        }

        @Override
        public final int compareTo(Object wi) {
            int ret = -1;
            c another = (c) wi;
            // Higher c sorts first, since the queue takes the least element; e.g. priority 1 runs
            // before 0.
            if (c > another.c)
                ret = -1;
            else if (c < another.c)
                ret = 1;
            else {
                if (e < another.e)
                    ret = -1;
                else if (e > another.e)
                    ret = 1;
                else
                    ret = 0;
                // Only the receiver's flag is read; when false, equal priorities run newest first.
                if (!d)
                    ret = -ret;
            }
            return ret;
        }
    }

    public static final class b {
        static {
            new e.b(-1, true);
        }
        /**
         * Default preset: priority 0, oldest first.
         */
        public static final e.b a = new e.b(0, true);
        /**
         * Priority 1, newest first.
         */
        public static final e.b b = new e.b(1, false);
        public final int c;
        public final boolean d;

        private b(int prior, boolean fifo) {
            c = prior;
            d = fifo;
        }
    }

    public e(String threadName, int nThreads) {
        super(threadName, 4, nThreads, new PriorityBlockingQueue<Runnable>());
    }

    public e() {
        this("priority-thread-pool", 4);
    }

    public static e a() {
        return e.a.a;
    }

    @Override
    public final <T> com.tencent.download.a.b.a<T> a(f.a<T> work) {
        return a(work, null, null);
    }

    @Override
    public final <T> com.tencent.download.a.b.a<T> a(f.a<T> work, com.tencent.download.a.b.b<T> callback) {
        return a(work, callback, null);
    }

    public final <T> com.tencent.download.a.b.a<T> a(f.a<T> work, com.tencent.download.a.b.b<T> callback, e.b priority) {
        // A null priority falls back to e.b.a.
        if (priority == null)
            priority = e.b.a;
        return super.a(new c<T>(work, priority.c, priority.d), callback);
    }

    @SuppressWarnings("unchecked")
    public final <T> boolean a(Comparable<f.a<T>> comparable) {
        PriorityBlockingQueue<Runnable> queue = (PriorityBlockingQueue<Runnable>) this.c;
        boolean demoted = false;
        // The queue's iterator walks a snapshot, so removing and re-adding inside the loop does
        // not throw.
        for (Runnable r : queue) {
            if (r == null) continue;
            c work = (c) ((f.d) r).e();
            if (work == null) continue;
            if (comparable.compareTo(work.b) == 0) {
                // The entry is removed before its fields change and added back afterwards, because
                // the heap places an element only when it is inserted.
                if (queue.remove(r)) {
                    demoted = true;
                    work.a();
                    work.d = false;
                    work.c = e.b.b.c;
                    queue.add(r);
                }
            }
        }
        return demoted;
    }
}
