/*
 * Holds a term with its translation, pinyin, sound file name, category and scenario, and manages
 * the term's sound in a SoundPool. createMP loads the sound on a worker thread and stores the
 * returned id in sound_id, which playSound and releaseMP then use. sound_id, prepared and expanded
 * are volatile because the caller's thread and the worker threads share them. containWord searches
 * the term, translation and pinyin without regard to case or accents, using removeAccents.
 */
package com.ixnevex.bravolang.finance;

import android.content.Context;
import android.media.SoundPool;
import android.os.Build;
import android.view.View;

import java.io.IOException;
import java.text.Normalizer;
import java.util.regex.Pattern;

public class Term {
	private String tid="",term="",sound_file="",translate="",translate_pinyin="",category="",scenario="";
	/**
	 * Id returned by SoundPool.load; 0 means not loaded or released, and every check treats only
	 * values above 0 as loaded.
	 */
	private volatile int sound_id;
	private volatile boolean expanded=false,prepared=false;
	/**
	 * Views attached by callers; this class only stores and returns them.
	 */
	private View childview=null,view=null;
	
	public Term(String id,String s,String t,String t_pinyin,String sf){
		term=s;
		tid=id;
		sound_file=sf;
		translate=t;
		translate_pinyin=t_pinyin;
		childview=null;
		view=null;
		prepared=false;
	}
    /**
     * The copy gets only the text fields, so it starts with no sound id, no views and expanded
     * false.
     */
    public Term duplicate()
    {
        return new Term(tid,term,translate,translate_pinyin,sound_file,category,scenario);
    }
    public Term(String id, String s,String t,String t_pinyin,String sf,String cate,String sec){
		this(id,s,t,t_pinyin,sf);
		scenario=sec;
		category=cate;
	}
	/**
	 * Returns at once, and the worker thread sets sound_id later, so isMPPrepared stays false
	 * until load gives a positive id.
	 */
	public void createMP(Context c,SoundPool sp) throws IllegalArgumentException,IllegalStateException, IOException{
		Thread t=new Thread(new createMPRunnable(c, sp));
		t.start();
	}
	/**
	 * Resetting sound_id to 0 makes a second call do nothing and ends any playRunnable retry loop
	 * that is still running.
	 */
	public void releaseMP(SoundPool sp){
		if(sound_id>0)
		{
            sp.unload(sound_id);
            prepared=false;
            sound_id=0;
		}
	}
	public int getMP(){
		return sound_id;
	}
	public String getId(){
		return tid;
	}
	public String getTerm(){
		return term;
	}
	public boolean isMPPrepared(){
		return prepared;
	}
	public String getTranslatePinYin(){
		return translate_pinyin;
	}
	public String getTranslate(){
		return translate;
	}
	public String getSoundFile(){
		return sound_file;
	}
	public String getCategory(){
		return category;
	}
	public String getScenario(){
		return scenario;
	}
    /**
     * Both sides are lowercased and stripped of accents, so the word "Cafe" matches the term
     * "café"; an empty word matches every entry.
     */
    public boolean containWord(String word)
    {
        return (removeAccents(term.toLowerCase()).indexOf(removeAccents(word.toLowerCase()))>-1||
                removeAccents(translate.toLowerCase()).indexOf(removeAccents(word.toLowerCase()))>-1||
                removeAccents(translate_pinyin.toLowerCase()).indexOf(removeAccents(word.toLowerCase()))>-1);
    }
	public void setExpand(boolean b){
		expanded=b;
	}
	public boolean getExpand(){
		return expanded;
	}
	public void setChildView(View v){
		childview=v;
	}
	public View getChildView(){
		return childview;
	}
	public void setView(View v){
		view=v;
	}
	public View getView(){
		return view;
	}
	public void playSound(SoundPool sp){
		if(sound_id>0){
			Thread t=new Thread(new playRunnable(sp));
			t.start();
		}
	}
	private class playRunnable implements Runnable{
		SoundPool sp;
		public playRunnable(SoundPool sp){
			this.sp=sp;
		}
		@Override
		public void run(){
			// Exceptions thrown by play end the attempt without being logged.
			try{
				// retry until the sound pool accepts the play request, or the sound is released
				while(sound_id>0&&sp.play(sound_id,1.0f,1.0f,0,0,SharedClass.sound_speed)==0);
			}catch(Exception e){
				
			}
		}
	}
	private class createMPRunnable implements Runnable{
		Context context;
		SoundPool sp;
		public createMPRunnable(Context c, SoundPool sp){
			context=c;
			this.sp=sp;
		}
		@Override
		public void run(){
			try {
                // The raw resource id is looked up from sound_file at load time, and the sound is
                // loaded with priority 1.
                sound_id=sp.load(context,SharedClass.getResource(context,sound_file,"raw"),1);
				if (sound_id>0) {
					prepared=true;
					// An entry that was expanded before loading finished plays as soon as its id
					// is known.
					if(expanded){
						Thread t=new Thread(new playRunnable(sp));
						t.start();
					}
				}
			} catch (Exception e) {
				SharedClass.appendLog(e);
			}
		}
	}
    public static String removeAccents(String text)
    {
        if(text==null)
            return null;
        // Before Gingerbread, a fixed table is used: an accented char found in UNICODE is replaced
        // by the char at the same index in PLAIN_ASCII, and only chars above 126 are looked up.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD){
            StringBuilder sb=new StringBuilder(text.length());
            boolean found=false;
            String UNICODE    = "ÀàÈèÌìÒòÙùÁáÉéÍíÓóÚúÝýÂâÊêÎîÔôÛûŶŷÃãÕõÑñÄäËëÏïÖöÜüŸÿÅåÇçŐőŰű";
            String PLAIN_ASCII="AaEeIiOoUuAaEeIiOoUuYyAaEeIiOoUuYyAaOoNnAaEeIiOoUuYyAaCcOoUu";
            // remove accented from a string and replace with ascii equivalent
        	int n=text.length();
        	for(int i=0;i<n;i++){
        		char c=text.charAt(i);
        		int pos=-1;
        		if(c>126){
        			pos=UNICODE.indexOf(c);
        		}
        		if(pos>-1){
        			found=true;
        			sb.append(PLAIN_ASCII.charAt(pos));
        		}else
        			sb.append(c);
        	}
        	// When nothing was replaced, the original string is returned instead of the copy.
        	if(found){
        		return sb.toString();
        	}else
        		return text;
        }
        else{
            // NFD splits each accented letter into a base letter plus combining marks, and the
            // pattern then deletes those marks.
            String temp = Normalizer.normalize(text, Normalizer.Form.NFD);
            Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
            return pattern.matcher(temp).replaceAll("");
        }
    }
}
