// Stand-in for Firebase's HeartBeatConsumer: marks a component that consumes heartbeats.
package com.google.firebase.m;

public interface e_2 {
}
