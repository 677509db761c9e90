/*
 * A State is a vertex carrying a configuration BitSet, a visit counter and two bimaps from
 * transitions to neighbouring states, outgoing (postset) and incoming (preset). Automaton links an
 * edge by adding it to the source's postset and the target's preset, and uses inverse() to find
 * the transition to or from a given neighbour.
 */
package qut.au.automaton;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.BitSet;

public class State {
		/**
		 * <p>States are part of the global automaton. They are characterized by their configuration. 
		 * Each of them may have several transitions going in (preset) and going out (postset).</p>
		 */
		
		BiMap<Transition, State> postset;
		BiMap<Transition, State> preset;
		public int counter;
		/**
		 * Automaton identifies states by equality of this BitSet.
		 */
		BitSet configuration;
		
		public State(BitSet configuration){
			this.postset = HashBiMap.create();
			this.preset = HashBiMap.create();
			this.counter = 0;
			// The configuration passed in is kept, not copied.
			this.configuration = configuration;
		}
		
		public BiMap<Transition, State> getTransitionsFrom(){
			return postset;
		}

		public BiMap<Transition, State> getTransitionsTo(){
			return preset;
		}
		
		public void addPost(Transition transition, State target){
			// forcePut replaces any earlier transition already mapped to the same target, so a
			// state keeps at most one outgoing transition per neighbour.
			this.postset.forcePut(transition, target);
		}
		
		public void addPre(Transition transition, State source){
			this.preset.forcePut(transition, source);			
		}
		
		public BitSet getConfiguration(){
			return this.configuration;
		}

		/**
		 * Returns the source of the first incoming transition with this activity in the bimap's
		 * iteration order, or null.
		 */
		public State getPreset(String label) {
			if(preset == null)
				return null;
			for(Transition transition : preset.keySet()){
				if(transition.activity.equals(label))
					return preset.get(transition);
			}
			return null;
		}

		public State getPostset(String label) {
			if(postset == null)
				return null;
			for(Transition transition : postset.keySet()){
				if(transition.activity.equals(label))
					return postset.get(transition);
			}
			return null;
		}

		public void setConfiguration(BitSet configuration) {
			this.configuration = configuration;
		}
		
		@Override
		public String toString(){	
			return this.configuration.toString();
		}
		
		@Override
		public State clone(){
			// The configuration object is shared with the original, not copied, and the clone
			// starts with no transitions.
			State newState = new State(configuration);
			newState.counter = this.counter;
			return newState;
		}
	}
