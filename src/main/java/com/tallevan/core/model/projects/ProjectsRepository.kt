/*
 * Keeps the saved project list in memory and stores it in preferences as JSON. The list is parsed
 * once, on first use, and each change rewrites the whole list. Removing a project also deletes its
 * files from the projects directory, matched by file name.
 */
package com.tallevan.core.model.projects

import android.graphics.RectF

import app.data.AppPreferences

import com.tallevan.core.model.projects.model.Project
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File

import logging.ErrorLog

class ProjectsRepository(val prefs: AppPreferences) {
    private val gson = Gson()

    /**
     * Parsed on first access only; all later reads and changes share this one list.
     */
    private val projectsLazy = lazy {
        gson.fromJson<ArrayList<Project>>(
            prefs.savedProjectsList, object : TypeToken<List<Project>>() {}.type
        )
    }

    private val projectList: ArrayList<Project>
        get() = projectsLazy.value

    init {
        projects.forEach {
            // Adds an empty crop rectangle where one is missing, then saves the repaired list.
            if (it.background.cropFactors == null) it.background.cropFactors = RectF()
        }
        saveProjects()
    }

    val projects: List<Project>
        get() = projectList

    /**
     * Deletes the file in the projects directory named like the last path segment of [url].
     * Returns the delete result, or null if no such file or directory listing exists.
     */
    private fun deleteFile(url: String): Boolean? {
        val listFiles: Array<File> = prefs.projectsDir.listFiles() ?: return null

        // For example, a url ending in /a/b.png matches a file named b.png.
        val initialName = url.substringAfterLast("/")

        return listFiles.firstOrNull { file -> file.name == initialName }?.delete()
    }

    private fun deleteProjectFiles(project: Project) {
        deleteFile(project.preview)
        deleteFile(project.background.uri)
        project.rasters.forEach { deleteFile(it.filePath) }
    }

    private fun saveProjects() {
        prefs.savedProjectsList = gson.toJson(projectList, object : TypeToken<List<Project>>() {}.type)
    }

    fun removeProject(id: Long) {
        // An unknown id changes nothing and deletes no files.
        projectList.firstOrNull { it.id == id }?.let {
            projectList.remove(it)
            deleteProjectFiles(it)
            saveProjects()
        }
    }

    fun findProject(id: Long): Project? {
        return projectList.firstOrNull { it.id == id }
    }

    fun addProject(project: Project) {
        // There is no duplicate check, so an existing id ends up listed twice.
        projectList.add(project)
        saveProjects()
        ErrorLog.log("Project saved.\n ${gson.toJson(project, Project::class.java)}")
    }
}
