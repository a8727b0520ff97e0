/*
 * Keeps an actor system named "snmp" running, with a Central actor that receives this object as
 * its IService. Each loop pass blocks until that system terminates. The loop starts a new pass
 * only if setRestart ran while the state was RUNNING; otherwise run returns once the system has
 * stopped.
 */
package com.welvevia.snmp.misc;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;

import com.welvevia.snmp.actor.Central;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Main implements IService {

  private enum State { STARTING, RUNNING, RESTARTING }

  State state = State.STARTING;

  ActorSystem actorSystem;
  ActorRef central;

  public static void main(String ... args) {
    new Main().run();
  }

  public void run() {

    // warm up SecureRandom before the actor system starts
    try {
      byte[] rnd = new byte[42];
      SecureRandom.getInstance("SHA1PRNG").nextBytes(rnd);
    } catch (NoSuchAlgorithmException e) {
    }

    while (state == State.STARTING || state == State.RESTARTING) {

      // State is set to RUNNING before the system is created. A setRestart call during this pass
      // flips it to RESTARTING and the loop repeats; without one the loop ends.
      state = State.RUNNING;

      actorSystem = ActorSystem.create("snmp");
      central = Central.create(actorSystem, this);

      actorSystem.awaitTermination();
    }
  }

  @Override
  public void setRestart() {
    if (state == State.RUNNING) {
      state = State.RESTARTING;
    }
  }
}
