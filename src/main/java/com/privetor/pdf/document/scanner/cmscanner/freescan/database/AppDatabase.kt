/*
 * Keeps one process-wide Room database, "myFilesDb", built on first request from the application
 * context and exposing the file DAO.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {
    abstract fun fileDao(): FileDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null
        private val LOCK = Any()

        fun getDatabase(context: Context): AppDatabase {
            // The lock-free read serves every call after the first build, and the recheck inside
            // the lock stops two racing threads from building two instances.
            return INSTANCE ?: synchronized(LOCK) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            val database = Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "myFilesDb"
            )
                .fallbackToDestructiveMigration()
                .build()
            return database
        }
    }
}
