package app.contract

import source.SourceHandle

interface PassProvider {
    fun getSource(): SourceHandle
}
