/*
 * Delivers string notes to named listeners on a single dispatcher thread. send queues a note and
 * wakes the thread. The thread starts when getInst first builds the singleton, takes notes in
 * arrival order and calls the listener registered under each note's receiver name. The queue and
 * listener map are accessed under the_lock, and callbacks also run while holding it, so a callback
 * that blocks stalls later notes as well as every register, deregister and send.
 */
package com.telraren.eitvplay.player.players.soldatec;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class Notifier {


    /**
     * Returns false and keeps the existing listener when _rcvr is already taken, so a receiver has
     * to deregister before registering a new listener.
     */
    public static boolean register(INotifyListener _l, String _rcvr) {
        synchronized(the_lock) {
            if (getInst().m_listeners.containsKey(_rcvr)) {
                Log.e(TAG, "Listener " + _rcvr + " already registered");
                return false;
            }
            getInst().m_listeners.put(_rcvr, _l);
            return true;
        }
    }

    /**
     * Returns false when _rcvr has no listener; otherwise removes it, and notes still queued for
     * it are then dropped at dispatch.
     */
    public static boolean deregister(String _rcvr) {
        synchronized(the_lock) {
            if (!getInst().m_listeners.containsKey(_rcvr)) {
                Log.e(TAG, "Listener " + _rcvr + " not registered");
                return false;
            }
            getInst().m_listeners.remove(_rcvr);
            return true;
        }
    }

    /**
     * Does not call getInst, so notes sent before the singleton exists stay queued until the
     * dispatcher thread starts. Notes for unknown receivers are dropped at dispatch, not here.
     */
    public static void send(String _rcvr, String _key, String _msg) {
        Note n = new Note();
        n.m_rcvr = _rcvr;
        n.m_key = _key;
        n.m_msg = _msg;
        synchronized(the_lock) {
            the_queue.add(n);
            the_lock.notify();
        }
    }

    /**
     * The first call creates the instance, and with it the dispatcher thread.
     */
    public static Notifier getInst() {
        if (the_instance == null) the_instance = new Notifier();
        return the_instance;
    }

    private static class Note {
        public String m_rcvr = "";
        public String m_key = "";
        public String m_msg = null;
    }

    private Notifier() {
        m_abort = false;
        m_listeners = new HashMap<String, INotifyListener>();
        m_thread = new Thread(new Runnable() {
            public void run() {
                Log.i(TAG, "Start notifier thread");
                Note note = null;
                while(!m_abort) {
                    synchronized(the_lock) {
                        // Rechecks the queue after each wake-up, so the thread only proceeds once
                        // send has actually added a note.
                        while(the_queue.peek() == null) {
                            try {
                                the_lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        note = the_queue.poll();
                        // A note whose receiver has no listener is logged and discarded, and it is
                        // not delivered after a later register.
                        if (!m_listeners.containsKey(note.m_rcvr)) {
                            Log.e(TAG, "No such receiver: " + note.m_rcvr);
                            continue;
                        }
                        // Scans every entry, but keys are unique and the receiver was just
                        // checked, so exactly one listener gets the note.
                        for( Map.Entry<String, INotifyListener> entry : m_listeners.entrySet() ) {
                            if (entry.getKey().equals(note.m_rcvr)) {
                                entry.getValue().notify(note.m_rcvr, note.m_key, note.m_msg);
                            }
                        }
                    }
                }
            }
        });

        m_thread.start();

    }
    private static String TAG = "Notifier";

    private static Notifier the_instance;
    private static Queue<Note> the_queue = new LinkedList<Note>();
    private static Object the_lock = new Object();

    private HashMap<String, INotifyListener> m_listeners;

    private Thread m_thread;
    private boolean m_abort;

}
