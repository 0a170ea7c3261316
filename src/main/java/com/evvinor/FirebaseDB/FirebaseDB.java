/*
 * Holds Firebase Realtime Database references to named top-level nodes and writes new category and
 * subcategory entries. The constructor fills the public static references, so they stay null until
 * the first FirebaseDB is built, and each later instance reassigns them. The create methods point
 * the instance field at a node and then write a POJO under a key generated by push().
 */
package com.evvinor.FirebaseDB;

import com.evvinor.POJO.BranchName;
import com.evvinor.POJO.SubjectName;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseDB {

    private DatabaseReference databaseReference;
    public static DatabaseReference users,catagories,questions,subCatagories,questionsLikes,questionsViews,answers,myTiks,answersLikes,answersViews;

    //Creating Instance Of Database Reference in Constructor
    public FirebaseDB(){
        // Node names are case-sensitive paths, so "users", "Questions" and the rest must be used
        // exactly as spelled here.
        users = FirebaseDatabase.getInstance().getReference("users");
        questions = FirebaseDatabase.getInstance().getReference("Questions");
        answers = FirebaseDatabase.getInstance().getReference("Answers");
        questionsLikes = FirebaseDatabase.getInstance().getReference("QuestionsLikes");
        questionsViews = FirebaseDatabase.getInstance().getReference("QuestionsViews");
        myTiks = FirebaseDatabase.getInstance().getReference("MyTiks");
        catagories = FirebaseDatabase.getInstance().getReference("catagories");
        subCatagories = FirebaseDatabase.getInstance().getReference("sub_catagories");
        answersLikes = FirebaseDatabase.getInstance().getReference("AnswersLikes");
        answersViews = FirebaseDatabase.getInstance().getReference("AnswersViews");
    }

    public void createUser(){

        databaseReference = FirebaseDatabase.getInstance().getReference("users");

    }

    public void createCatagories(String catagoryName){

        databaseReference = FirebaseDatabase.getInstance().getReference("catagories");

        BranchName branchName = new BranchName(catagoryName);
        // push() makes a new unique key on each call, so adding the same name twice gives two
        // separate entries.
        databaseReference.push().setValue(branchName);

    }

    public void createSubCatagories(String subCatagoryName){

        databaseReference = FirebaseDatabase.getInstance().getReference("sub_catagories");

        SubjectName subjectName = new SubjectName(subCatagoryName);
        // Every subcategory is pushed under the same fixed child key of sub_catagories, whatever
        // name is passed in.
        databaseReference.child("-L4zIQKQeShkFiLRK2eK").push().setValue(subjectName);

    }



}
