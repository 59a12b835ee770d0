package rs.lib.mp.pixi

/** Part of the renderer stand-in: one shader per path, loaded once. */
class ShaderCache {
    private val shaders = HashMap<String, Shader>()

    fun load(renderer: MpPixiRenderer, path: String): Shader = shaders.getOrPut(path) { Shader(path) }
}

/** Stand-in for a GL shader program: nothing is compiled; it keeps the uniforms set on it. */
class Shader(val path: String) {
    val uniforms = HashMap<String, FloatArray>()

    fun bind() {
    }

    fun setUniform(name: String, value: FloatArray, count: Int) {
        uniforms[name] = value.copyOf()
    }
}
